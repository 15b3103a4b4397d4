/*
 * Checks the menu through Joueur: what it shows at launch, how each difficulty button opens level
 * 1, and that logout finishes the activity. It also checks that recreating the activity keeps the
 * shown screen and difficulty without adding a second fragment. Each case builds a fresh Joueur,
 * so no state carries over between them.
 */
package fr.yo.benjaminlaverat.colormemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void startShowsTheMenu() {
        Joueur joueur = new Joueur();

        assertTrue(joueur.ecran() instanceof MenuFragment);
        for (int id : new int[] {R.id.Facile, R.id.Normal, R.id.Difficile, R.id.buttonLogout}) {
            assertEquals(View.VISIBLE, joueur.bouton(id).getVisibility());
        }
        assertEquals("Facile", joueur.texte(R.id.Facile));
    }

    /** Each difficulty opens level 1 the same way and differs in the length of its first round. */
    @Test
    public void eachDifficultyOpensLevelOneWithItsRoundLength() {
        // Each row holds the difficulty button, the difficulty code it stores and its first
        // round's length: Facile 1 and 1 colour, Normal 2 and 3, Difficile 3 and 4.
        int[][] cas = {{R.id.Facile, 1, 1}, {R.id.Normal, 2, 3}, {R.id.Difficile, 3, 4}};
        for (int[] difficulte : cas) {
            Joueur joueur = new Joueur();
            joueur.taper(difficulte[0]);

            assertTrue(joueur.ecran() instanceof JeuFragmentLvl1);
            DefinitionPartie partie = joueur.activity.getDefinitionPartie();
            assertEquals(difficulte[1], partie.getDifficulty());
            assertEquals(1, partie.getNiveau());
            assertEquals(joueur.texte(R.string.Lvl, 1), joueur.texte(R.id.niveau));
            assertEquals(joueur.texte(R.string.score, 0.0), joueur.texte(R.id.score));
            assertEquals(joueur.texte(R.string.health, 2), joueur.texte(R.id.vie));
            assertEquals(View.VISIBLE, joueur.bouton(R.id.start).getVisibility());
            // Before start all ten colours are locked; only the first four show their off colour
            // and the rest show incolor.
            for (int i = 0; i < Joueur.COULEURS.length; i++) {
                int attendue = joueur.activity.getColor(i < 4 ? Joueur.ETEINTES[i] : R.color.incolor);
                assertEquals(attendue, joueur.fond(Joueur.COULEURS[i]));
                assertFalse(joueur.bouton(Joueur.COULEURS[i]).isClickable());
            }

            assertEquals(difficulte[2], joueur.demarrer().size());
        }
    }

    /** A rotation keeps the screen shown, alone in its container, and the chosen difficulty. */
    @Test
    public void recreatingTheActivityKeepsTheScreenAndTheDifficulty() {
        Joueur joueur = new Joueur();
        joueur.tourner();
        // Exactly one fragment after recreation shows the restored screen was not added a second
        // time.
        assertEquals(1, joueur.activity.getSupportFragmentManager().getFragments().size());
        assertTrue(joueur.ecran() instanceof MenuFragment);

        joueur.taper(R.id.Normal);
        joueur.tourner();

        assertEquals(1, joueur.activity.getSupportFragmentManager().getFragments().size());
        assertTrue(joueur.ecran() instanceof JeuFragmentLvl1);
        assertEquals(2, joueur.activity.getDefinitionPartie().getDifficulty());
        // The restored level still plays Normal's three-colour first round, so the difficulty
        // survives in the game itself and not only in the stored definition.
        assertEquals(3, joueur.demarrer().size());
    }

    @Test
    public void logoutSignsOutAndFinishes() {
        Joueur joueur = new Joueur();

        joueur.taper(R.id.buttonLogout);

        // The activity is already finishing once taper has idled the looper after the tap.
        assertTrue(joueur.activity.isFinishing());
    }
}
