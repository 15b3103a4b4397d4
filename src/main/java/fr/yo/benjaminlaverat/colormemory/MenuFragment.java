/*
 * Shows the start menu. Each difficulty button fills a new DefinitionPartie with difficulty 1, 2
 * or 3 and level 1, hands it to MainActivity and opens the first level. The logout button signs
 * the user out of Firebase Authentication and closes the activity through goToEnd.
 */
package fr.yo.benjaminlaverat.colormemory;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;

public class MenuFragment extends Fragment {

    private MainActivity activity;
    private Button easyButton,mediumButton,hardButton, buttonLogout;
    private DefinitionPartie definitionPartie;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();

        // A fresh definition is made each time the menu is built, so a new game does not reuse the
        // object the activity held for the previous one.
        definitionPartie = new DefinitionPartie();

        easyButton = getView().findViewById(R.id.Facile);
        mediumButton = getView().findViewById(R.id.Normal);
        hardButton = getView().findViewById(R.id.Difficile);

        easyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values 1 to 3 select the cases in the level's difficulty switch.
                definitionPartie.setDifficulty(1);
                definitionPartie.setNiveau(1);
                goToJeuFragment();
            }
        });

        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                definitionPartie.setDifficulty(2);
                definitionPartie.setNiveau(1);
                goToJeuFragment();
            }
        });

        hardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                definitionPartie.setDifficulty(3);
                definitionPartie.setNiveau(1);
                goToJeuFragment();
            }
        });

        buttonLogout = getView().findViewById(R.id.buttonLogout);
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test", "testetst");
                // Sign-out happens before goToEnd, which finishes the activity.
                FirebaseAuth.getInstance().signOut();
                activity.goToEnd();
            }
        });

    }

    private void goToJeuFragment(){
        // Must be saved first, because the level fragment reads the definition in its
        // onActivityCreated through getDefinitionPartie.
        activity.saveDefinitionPartie(definitionPartie);
        activity.goToJeuFragment();
    }

}
