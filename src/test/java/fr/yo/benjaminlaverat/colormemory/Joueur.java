package fr.yo.benjaminlaverat.colormemory;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the game through MainActivity as a person would: it learns a sequence from the colour
 * that lights up at each one-second tick, and taps only buttons that are clickable.
 */
class Joueur {

    /** The colour buttons by game code, 1 blue, 2 orange, 3 red ... 10 dark blue. */
    static final int[] COULEURS = {R.id.bleu, R.id.orange, R.id.rouge, R.id.vert, R.id.violet,
            R.id.rose, R.id.marron, R.id.VertFonce, R.id.jaune, R.id.bleuFonce};
    static final int[] ALLUMEES = {R.color.bleu_on, R.color.orange_on, R.color.rouge_on,
            R.color.vert_on, R.color.violet_on, R.color.rose_on, R.color.marron_on,
            R.color.vertFonce_on, R.color.jaune_on, R.color.bleuFonce_on};
    static final int[] ETEINTES = {R.color.bleu_off, R.color.orange_off, R.color.rouge_off,
            R.color.vert_off, R.color.violet_off, R.color.rose_off, R.color.marron_off,
            R.color.vertFonce_off, R.color.jaune_off, R.color.bleuFonce_off};

    final List<ShadowMediaPlayer> sons = new ArrayList<>();
    final ActivityController<MainActivity> controleur;
    MainActivity activity;

    Joueur() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sons.add(shadow));
        controleur = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controleur.get();
        attendre(0);
    }

    /** A configuration change, such as a rotation: the activity is made again from its saved state. */
    void tourner() {
        activity = controleur.recreate().get();
        attendre(0);
    }

    /** The sounds not released, or started again after their release. */
    long sonsOuverts() {
        return sons.stream().filter(son -> son.getState() != ShadowMediaPlayer.State.END).count();
    }

    Button bouton(int id) {
        return activity.findViewById(id);
    }

    String texte(int id) {
        return bouton(id).getText().toString();
    }

    Fragment ecran() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    void attendre(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void taper(int id) {
        Button bouton = bouton(id);
        assertTrue(activity.getResources().getResourceEntryName(id) + " is not clickable", bouton.isClickable());
        bouton.performClick();
        attendre(0);
    }

    int fond(int id) {
        return ((ColorDrawable) bouton(id).getBackground()).getColor();
    }

    /** The code index of the one lit colour, or -1 when none is lit. */
    int allumee() {
        int trouvee = -1;
        for (int i = 0; i < COULEURS.length; i++) {
            if (fond(COULEURS[i]) == activity.getColor(ALLUMEES[i])) {
                assertTrue("two colours lit at once", trouvee == -1);
                trouvee = i;
            }
        }
        return trouvee;
    }

    /** Reads a playback that has just begun, one colour a second, until the colours unlock. */
    List<Integer> regarder() {
        List<Integer> sequence = new ArrayList<>();
        do {
            assertTrue("playback longer than any round", sequence.size() < 12);
            int couleur = allumee();
            assertNotEquals("no colour lit at a tick", -1, couleur);
            sequence.add(couleur);
            attendre(1000);
        } while (!bouton(R.id.bleu).isClickable());
        return sequence;
    }

    List<Integer> demarrer() {
        taper(R.id.start);
        return regarder();
    }

    /** The replay that follows a checked answer, 2 s later. */
    List<Integer> suivante() {
        attendre(2000);
        return regarder();
    }

    void repeter(List<Integer> sequence) {
        for (int couleur : sequence) {
            taper(COULEURS[couleur]);
        }
    }

    /** A clickable colour other than the expected one. */
    int autreCouleur(int attendue) {
        return COULEURS[attendue == 0 ? 1 : 0];
    }

    /**
     * Repeats rounds, from the one just played, until the level-up or win dialog shows; returns
     * the last round's length.
     */
    int finirNiveau(List<Integer> sequence) {
        while (true) {
            repeter(sequence);
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return sequence.size();
            }
            sequence = suivante();
        }
    }

    AlertDialog dialogue() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String titreDialogue() {
        return ((TextView) dialogue().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    String messageDialogue() {
        return ((TextView) dialogue().findViewById(android.R.id.message)).getText().toString();
    }

    void ok() {
        dialogue().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendre(0);
    }

    String texte(int stringId, Object valeur) {
        return activity.getString(stringId) + valeur;
    }
}
