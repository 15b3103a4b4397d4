/*
 * Drives MainActivity through Joueur to check the game's playback timing, scoring, lives,
 * level-ups, the win and loss dialogs and the release of sounds. Joueur taps only clickable
 * buttons and learns each round from the colour lit at each one-second tick. Time on the main
 * looper moves only when attendre idles it, so the tests step through playback to the millisecond.
 * Each test builds its own Joueur, so the activity and the list of captured media players start
 * fresh.
 */
package fr.yo.benjaminlaverat.colormemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JeuTest {

    /** Sounds by game code: MpButton1 blue, 2 red, 3 green, 4 orange, then 5 to 10 in code order. */
    private static final int[] SONS = {R.raw.son1, R.raw.son4, R.raw.son2, R.raw.son3, R.raw.son5,
            R.raw.son6, R.raw.son7, R.raw.son8, R.raw.son9, R.raw.son10};

    /**
     * From a fresh menu, the difficulty button is the only tap needed to reach level 1.
     */
    private static Joueur niveau1(int difficulte) {
        Joueur joueur = new Joueur();
        joueur.taper(difficulte);
        return joueur;
    }

    /**
     * Only the first four colours are checked, the ones active from level 1 on, so the helper fits
     * every level.
     */
    private static void assertColoursLocked(Joueur joueur, boolean verrouillees) {
        for (int i = 0; i < 4; i++) {
            assertEquals(!verrouillees, joueur.bouton(Joueur.COULEURS[i]).isClickable());
        }
    }

    /**
     * Normal's first round has three colours, so three ticks of 1000 ms each, and the colours
     * unlock only after the third, at 3000 ms.
     */
    @Test
    public void startPlaysTheRoundOneColourASecondThenUnlocks() {
        Joueur joueur = niveau1(R.id.Normal);
        joueur.taper(R.id.start);

        assertEquals(View.GONE, joueur.bouton(R.id.start).getVisibility());
        for (int tick = 0; tick < 3; tick++) {
            int couleur = joueur.allumee();
            assertNotEquals(-1, couleur);
            assertColoursLocked(joueur, true);
            // Every captured player is checked, so a sound still playing from the previous tick
            // fails here; SONS turns the lit code into its sound, for example code 1, orange, into
            // son4.
            for (ShadowMediaPlayer son : joueur.sons) {
                boolean joue = son.getState() == ShadowMediaPlayer.State.STARTED;
                assertEquals(son.getSourceResId() == SONS[couleur], joue);
            }
            // At 399 ms the colour is still lit and one more millisecond turns it off, which pins
            // the lit time at exactly 400 ms; the remaining 600 ms reaches the next tick.
            joueur.attendre(399);
            assertEquals(couleur, joueur.allumee());
            joueur.attendre(1);
            assertEquals(-1, joueur.allumee());
            assertEquals(joueur.activity.getColor(Joueur.ETEINTES[couleur]), joueur.fond(Joueur.COULEURS[couleur]));
            joueur.attendre(600);
        }
        assertColoursLocked(joueur, false);
    }

    @Test
    public void rightAnswerScoresAndPlaysTheSameSequenceOneLonger() {
        Joueur joueur = niveau1(R.id.Normal);
        List<Integer> sequence = joueur.demarrer();

        joueur.repeter(sequence);

        // A Normal round scores 1.5, and texte appends the double to the label, so the expected
        // text is the label followed by 1.5.
        assertEquals(joueur.texte(R.string.score, 1.5), joueur.texte(R.id.score));
        assertEquals(joueur.activity.getString(R.string.good_combi), ShadowToast.getTextOfLatestToast());
        // The colours stay locked between the checked answer and the replay, which suivante reads
        // 2 s later.
        assertColoursLocked(joueur, true);
        List<Integer> suivante = joueur.suivante();
        assertEquals(4, suivante.size());
        // The next round keeps the three colours in order and adds one at the end.
        assertEquals(sequence, suivante.subList(0, 3));
    }

    @Test
    public void wrongAnswerCostsALifeAndTheSecondLosesTheGame() {
        // Facile's first round has one colour, so the round played here, after it, has two.
        Joueur joueur = niveau1(R.id.Facile);
        joueur.repeter(joueur.demarrer());
        List<Integer> sequence = joueur.suivante();

        // The wrong first entry leaves the colours clickable, or taper would fail on the second
        // tap; the miss is counted once both entries are in.
        joueur.taper(joueur.autreCouleur(sequence.get(0)));
        joueur.taper(Joueur.COULEURS[sequence.get(1)]);

        assertEquals(joueur.texte(R.string.health, 1), joueur.texte(R.id.vie));
        assertEquals(joueur.activity.getString(R.string.bad_combi), ShadowToast.getTextOfLatestToast());
        assertColoursLocked(joueur, true);
        // A miss replays the same sequence rather than a longer one.
        assertEquals(sequence, joueur.suivante());

        joueur.taper(joueur.autreCouleur(sequence.get(0)));
        joueur.taper(Joueur.COULEURS[sequence.get(1)]);

        assertEquals(joueur.texte(R.string.health, 0), joueur.texte(R.id.vie));
        assertEquals(joueur.activity.getString(R.string.lose), joueur.titreDialogue());
        // Only the one won Facile round scored, 1.0; the two missed rounds add nothing.
        assertEquals(joueur.texte(R.string.score, 1.0), joueur.messageDialogue());
        joueur.ok();
        assertTrue(joueur.ecran() instanceof MenuFragment);
    }

    /**
     * Plays Facile from level 1 to 7. At each level one miss costs a life and replays the round,
     * the level-up dialog shows the score, and the next level carries it with one more colour.
     */
    @Test
    public void levelUpOpensEachNextLevelWithTheScoreAndOneMoreColour() {
        Joueur joueur = niveau1(R.id.Facile);
        Class<?>[] niveaux = {JeuFragmentLvl1.class, JeuFragmentLvl2.class, JeuFragmentLvl3.class,
                JeuFragmentLvl4.class, JeuFragmentLvl5.class, JeuFragmentLvl6.class, JeuFragmentLvl7.class};
        for (int niveau = 1; niveau <= 7; niveau++) {
            // Facile rounds grow from 1 to 7 colours at one point each, so every level adds 7:
            // level 3 starts at 14.0.
            double score = 7.0 * (niveau - 1);
            // Level 1 has 4 colours and each level adds one, up to all 10 at level 7.
            int actives = niveau + 3;
            assertTrue(niveaux[niveau - 1].isInstance(joueur.ecran()));
            // Joueur captures every player ever created, so the count matching this level's
            // colours means every earlier level's players were released.
            assertEquals("only this level's sounds are open", actives, joueur.sonsOuverts());
            assertEquals(joueur.texte(R.string.Lvl, niveau), joueur.texte(R.id.niveau));
            assertEquals(joueur.texte(R.string.score, score), joueur.texte(R.id.score));
            // Lives reset to 2 at each new level.
            assertEquals(joueur.texte(R.string.health, 2), joueur.texte(R.id.vie));
            assertEquals(View.VISIBLE, joueur.bouton(R.id.start).getVisibility());
            List<Integer> sequence = joueur.demarrer();
            for (int i = 0; i < Joueur.COULEURS.length; i++) {
                // Colours beyond this level show incolor and stay locked.
                int fond = joueur.activity.getColor(i < actives ? Joueur.ETEINTES[i] : R.color.incolor);
                assertEquals(fond, joueur.fond(Joueur.COULEURS[i]));
                assertEquals(i < actives, joueur.bouton(Joueur.COULEURS[i]).isClickable());
            }
            // The first round has one colour, so this wrong tap completes it and costs a life.
            joueur.taper(joueur.autreCouleur(sequence.get(0)));
            assertEquals(joueur.texte(R.string.health, 1), joueur.texte(R.id.vie));
            assertEquals(sequence, joueur.suivante());
            // Finishing level 7 would open the win dialog instead, which the next test covers.
            if (niveau == 7) {
                break;
            }
            assertEquals(7, joueur.finirNiveau(sequence));
            assertEquals(joueur.activity.getString(R.string.LvlUp), joueur.titreDialogue());
            // The miss cost no points: the dialog still shows the full 7 added.
            assertEquals(joueur.texte(R.string.score, score + 7), joueur.messageDialogue());
            joueur.ok();
        }
    }

    /** Difficile through all seven levels: 9 rounds of 4 to 12 colours each, 2 points a round. */
    @Test
    public void clearingLevelSevenWinsWithTheFinalScore() {
        Joueur joueur = niveau1(R.id.Difficile);
        for (int niveau = 1; niveau < 7; niveau++) {
            // Each Difficile level ends on its 12-colour round, and ok opens the next level.
            assertEquals(12, joueur.finirNiveau(joueur.demarrer()));
            joueur.ok();
        }
        assertTrue(joueur.ecran() instanceof JeuFragmentLvl7);
        assertEquals(12, joueur.finirNiveau(joueur.demarrer()));

        assertEquals(joueur.activity.getString(R.string.win), joueur.titreDialogue());
        // 18 points a level over 7 levels give 126.0.
        assertEquals(joueur.texte(R.string.score, 126.0), joueur.messageDialogue());
        joueur.ok();
        assertTrue(joueur.ecran() instanceof MenuFragment);
        // After the win, no captured player is open, the last level's included.
        assertEquals(0, joueur.sonsOuverts());
    }

    /** Back in the middle of a playback: the menu shows, and the level's sounds stop for good. */
    @Test
    public void backReturnsToTheMenu() {
        Joueur joueur = niveau1(R.id.Difficile);
        joueur.taper(R.id.start);
        // One second into a four-colour Difficile playback, so later ticks are still pending.
        joueur.attendre(1000);

        joueur.taper(R.id.back);

        assertTrue(joueur.ecran() instanceof MenuFragment);
        // 5 s runs past where the playback would have ended; a pending tick that started a
        // released sound again would count it as open.
        joueur.attendre(5000);
        assertEquals(0, joueur.sonsOuverts());
    }

    /**
     * The main thread held up until the playback's end time: the last colour still plays before
     * the colours unlock, at every level.
     */
    @Test
    public void aLateLastTickStillPlaysTheLastColour() {
        Joueur joueur = new Joueur();
        MainActivity activity = joueur.activity;
        Runnable[] niveaux = {activity::goToJeuFragment, activity::goToJeuFragmentLvl2,
                activity::goToJeuFragmentLvl3, activity::goToJeuFragmentLvl4,
                activity::goToJeuFragmentLvl5, activity::goToJeuFragmentLvl6, activity::goToJeuFragmentLvl7};
        for (int niveau = 1; niveau <= 7; niveau++) {
            // Each level is opened directly with difficulty 2, Normal, instead of being played
            // through.
            DefinitionPartie partie = new DefinitionPartie();
            partie.setDifficulty(2);
            partie.setNiveau(niveau);
            activity.saveDefinitionPartie(partie);
            niveaux[niveau - 1].run();
            // Runs the pending fragment transaction so the level's views exist before start is
            // tapped.
            joueur.attendre(0);
            joueur.taper(R.id.start);
            joueur.attendre(1000);

            // SystemClock.sleep moves Robolectric's clock on 2 s without running the main looper,
            // so the remaining ticks and the unlock fall due together and all run on the next
            // idle.
            SystemClock.sleep(2000);
            joueur.attendre(0);

            // The last colour must be lit although its tick ran late together with the unlock;
            // attendre(0) does not reach its 400 ms turn-off.
            assertNotEquals("level " + niveau, -1, joueur.allumee());
            assertColoursLocked(joueur, false);
        }
    }

    /** Every entry of the round is checked, the last one too, and a miss locks like a hit. */
    @Test
    public void aWrongLastEntryIsAMiss() {
        Joueur joueur = niveau1(R.id.Difficile);
        // Difficile's first round has four colours.
        List<Integer> sequence = joueur.demarrer();

        joueur.repeter(sequence.subList(0, 3));
        // Three right entries of four leave the colours open for the last one.
        assertColoursLocked(joueur, false);
        joueur.taper(joueur.autreCouleur(sequence.get(3)));

        assertEquals(joueur.texte(R.string.health, 1), joueur.texte(R.id.vie));
        // The miss adds nothing to the score.
        assertEquals(joueur.texte(R.string.score, 0.0), joueur.texte(R.id.score));
        assertColoursLocked(joueur, true);
        // The colours stay locked up to the 2 s mark, where the replay starts; regarder then reads
        // it and returns once they unlock at its end.
        joueur.attendre(2000);
        assertColoursLocked(joueur, true);
        assertEquals(sequence, joueur.regarder());
        assertColoursLocked(joueur, false);
    }
}
