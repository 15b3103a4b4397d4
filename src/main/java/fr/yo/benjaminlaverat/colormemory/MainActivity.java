/*
 * Hosts the game's screens in R.id.fragment_container and keeps the DefinitionPartie that the menu
 * writes and the level fragments read. A fresh start shows the menu. When the activity is
 * recreated, it restores the definition from the saved state and lets the fragment manager bring
 * back the screen that was shown. Each goTo method first empties the back stack and then replaces
 * the container's fragment with a new instance; goToEnd also finishes the activity.
 */
package fr.yo.benjaminlaverat.colormemory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created up front so getDefinitionPartie returns an object even before the menu saves
        // one.
        _defintionPartie = new DefinitionPartie();
        if (savedInstanceState != null) {
            // Recreated, after a rotation for instance: the shown screen is restored with the
            // saved definition.
            _defintionPartie = (DefinitionPartie) savedInstanceState.getSerializable(DEFINITION_PARTIE);
            // Returning here avoids adding a menu on top of the restored fragment.
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment menuFragment = new MenuFragment();

        transaction.add(R.id.fragment_container, menuFragment);
        transaction.commit();
    }

    /**
     * Bundle key under which the definition survives recreation; DefinitionPartie must be
     * Serializable for putSerializable and for the cast back in onCreate.
     */
    private static final String DEFINITION_PARTIE = "definitionPartie";
    private DefinitionPartie _defintionPartie;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current definition, including one stored by saveDefinitionPartie, so onCreate
        // can restore it.
        outState.putSerializable(DEFINITION_PARTIE, _defintionPartie);
    }

    /**
     * Called by the menu before it opens a level; the field keeps the same object, which the level
     * then reads back through getDefinitionPartie.
     */
    public void saveDefinitionPartie(DefinitionPartie definitionPartie)
    {
        _defintionPartie = definitionPartie;
    }

    public DefinitionPartie getDefinitionPartie(){
        return _defintionPartie;
    }

    public void goToMenuFragment(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment menuFragment = new MenuFragment();

        transaction.replace(R.id.fragment_container, menuFragment);
        transaction.commit();
    }

    /**
     * Puts a menu in the container and then closes the activity with finish(); the menu's logout
     * button uses it after sign-out.
     */
    public void goToEnd(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment menuFragment = new MenuFragment();

        transaction.replace(R.id.fragment_container, menuFragment);
        transaction.commit();
        finish();
    }

    /**
     * The difficulty buttons always start at level 1 through this method.
     */
    public void goToJeuFragment(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl1 = new JeuFragmentLvl1();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl1);
        transaction.commit();
    }

    /**
     * Each level has its own method and fragment class; the methods differ only in the class they
     * create.
     */
    public void goToJeuFragmentLvl2(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl2 = new JeuFragmentLvl2();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl2);
        transaction.commit();
    }

    public void goToJeuFragmentLvl3(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl3 = new JeuFragmentLvl3();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl3);
        transaction.commit();
    }
    public void goToJeuFragmentLvl4(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl4 = new JeuFragmentLvl4();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl4);
        transaction.commit();
    }
    public void goToJeuFragmentLvl5(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl5 = new JeuFragmentLvl5();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl5);
        transaction.commit();
    }
    public void goToJeuFragmentLvl6(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl6 = new JeuFragmentLvl6();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl6);
        transaction.commit();
    }

    public void goToJeuFragmentLvl7(){
        clearBackStack();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment jeuFragmentLvl7 = new JeuFragmentLvl7();

        transaction.replace(R.id.fragment_container, jeuFragmentLvl7);
        transaction.commit();
    }
    /**
     * Pops every entry down to and including the first one, which empties the stack; does nothing
     * when the stack is already empty.
     */
    private void clearBackStack(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0){
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);

            fragmentManager.popBackStack(entry.getId(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
