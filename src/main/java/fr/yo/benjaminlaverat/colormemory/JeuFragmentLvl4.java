/*
 * Runs one level of a colour-memory game. A random sequence of colour codes is generated once per
 * level, and its first few entries are flashed with sounds. The player must then tap the same
 * colours in order. Each correct answer lengthens the replayed prefix by one and adds a
 * difficulty-weighted amount to the score, while a wrong answer costs one of two lives and replays
 * the same prefix. The colour buttons stay locked during playback and checking and are unlocked
 * when a playback ends. Clearing the full sequence saves the raised level and score and moves to
 * the next level, and running out of lives returns to the menu.
 */
package fr.yo.benjaminlaverat.colormemory;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.Random;

public class JeuFragmentLvl4 extends Fragment{
    private MainActivity activity;
    private DefinitionPartie definitionPartie;

    private Button redButton;
    private Button blueButton;
    private Button greenButton;
    private Button orangeButton;
    private Button purpleButton;
    private Button pinkButton;
    private Button brownButton;
    private Button darkGreen;
    private Button yellow;
    private Button darkblue;
    private Button startButton;
    private Button backButton;


    private Button niveauButton;
    private Button scoreButton;
    private Button vieButton;

    private MediaPlayer MpButton1;
    private MediaPlayer MpButton2;
    private MediaPlayer MpButton3;
    private MediaPlayer MpButton4;
    private MediaPlayer MpButton5;
    private MediaPlayer MpButton6;
    private MediaPlayer MpButton7;
    private CountDownTimer timer;
    private Handler handler;

    /**
     * Lives left in this level. It starts at 2, so the second wrong answer ends the game.
     */
    int Vie;
    float Score;
    /**
     * Points added for each correct round, set from the difficulty.
     */
    float Difficulter;
    /**
     * Length of the prefix of the system sequence that the player must repeat in the current
     * round. It grows by one after each correct round.
     */
    int Avancement;
    /**
     * Sequence length the player must reach to clear the level. It is also the size of both
     * arrays.
     */
    int Max_enchainement_color;
    /**
     * Index of the next slot in TableauCombinaisonJoueur that a tap fills. It is reset to 0 after
     * every check.
     */
    int PositionCombinaison;
    /**
     * This is not the lock state itself but the direction of the next VerrouillageButton call:
     * true means the next call locks the colour buttons, and false means it unlocks them.
     */
    boolean Verrouillage;
    Random RandomGenerator = new Random();
    int[] TableauCombinaisonJoueur;
    /**
     * Filled once per level, so each round replays the same earlier colours plus one more.
     */
    int[] TableauCombinaisonSystem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The level reuses the first level's layout, and initlayouts greys out the colours this
        // level does not need.
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (MainActivity) getActivity();
        definitionPartie = activity.getDefinitionPartie();
        // Views must be found before initVariables shows the start button, and the arrays it sizes
        // must exist before generationCombinaison fills them.
        initlayouts();
        initVariables();
        setListeners();

        generationCombinaison();
        UpdateAffichage();
        // Verrouillage is true here, so this first call locks the colour buttons until the player
        // presses start and the playback finishes.
        VerrouillageButton();
    }

    /**
     * Leaving the level stops its playback and any pending replay, then frees its sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        MpButton1.release();
        MpButton2.release();
        MpButton3.release();
        MpButton4.release();
        MpButton5.release();
        MpButton6.release();
        MpButton7.release();
    }


    private void initlayouts() {
        // getView only has a value after onCreateView has returned, which is why the lookups run
        // from onActivityCreated.
        redButton = getView().findViewById(R.id.rouge);
        blueButton = getView().findViewById(R.id.bleu);
        greenButton = getView().findViewById(R.id.vert);
        orangeButton = getView().findViewById(R.id.orange);
        purpleButton = getView().findViewById(R.id.violet);
        pinkButton = getView().findViewById(R.id.rose);
        brownButton = getView().findViewById(R.id.marron);
        darkGreen = getView().findViewById(R.id.VertFonce);
        yellow = getView().findViewById(R.id.jaune);
        darkblue = getView().findViewById(R.id.bleuFonce);


        startButton = getView().findViewById(R.id.start);
        backButton = getView().findViewById(R.id.back);

        vieButton = getView().findViewById(R.id.vie);
        scoreButton = getView().findViewById(R.id.score);
        niveauButton = getView().findViewById(R.id.niveau);

        // Colors not used at this level are greyed out and disabled
        darkGreen.setClickable(false);
        darkGreen.setBackgroundColor(activity.getColor(R.color.incolor));
        yellow.setClickable(false);
        yellow.setBackgroundColor(activity.getColor(R.color.incolor));
        darkblue.setClickable(false);
        darkblue.setBackgroundColor(activity.getColor(R.color.incolor));

        niveauButton.setClickable(false);
        scoreButton.setClickable(false);
        vieButton.setClickable(false);

    }

    private void initVariables() {
        Vie = 2;
        // The score carried over from earlier levels is the starting point, and UpdateAffichage
        // shows it as a float, such as 3.0.
        Score = (float) definitionPartie.getScore();
        Verrouillage = true;
        PositionCombinaison = 0;
        startButton.setVisibility(View.VISIBLE);
        // Each difficulty sets the starting prefix length, the score multiplier and the target
        // length. For example, difficulty 2 starts at 3 colours and ends after 10, so 8 correct
        // rounds at 1.5 points add 12. Difficulty 1 adds 7 and difficulty 3 adds 18.
        switch (definitionPartie.getDifficulty()){
            case 1:
                Avancement = 1;
                Difficulter = 1.0F;
                Max_enchainement_color = 7;
                break;

            case 2:
                Avancement = 3;
                Difficulter = 1.5F;
                Max_enchainement_color = 10;
                break;


            case 3:
                Avancement = 4;
                Difficulter = 2.0F;
                Max_enchainement_color = 12;
                break;
        }
        TableauCombinaisonJoueur = new int[Max_enchainement_color];
        TableauCombinaisonSystem = new int[Max_enchainement_color];

        // One player per playable colour. They are released in onDestroy.
        MpButton1 = MediaPlayer.create(activity, R.raw.son1);
        MpButton2 = MediaPlayer.create(activity, R.raw.son2);
        MpButton3 = MediaPlayer.create(activity, R.raw.son3);
        MpButton4 = MediaPlayer.create(activity, R.raw.son4);
        MpButton5 = MediaPlayer.create(activity, R.raw.son5);
        MpButton6 = MediaPlayer.create(activity, R.raw.son6);
        MpButton7 = MediaPlayer.create(activity, R.raw.son7);
    }

    /**
     * Flashes a button by showing the active colour now and restoring the base colour 400 ms later
     * through the button's message queue. The flash is shorter than the one-second playback
     * interval, so each flash ends before the next colour is played.
     */
    private void ChangementCouleur(final Button button, final int couleurBase, int couleurActive) {
        button.setBackgroundColor(couleurActive);

        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(couleurBase);
            }
        }, 400L);
    }


    private void UpdateAffichage() {
        niveauButton.setText(activity.getString(R.string.Lvl)+definitionPartie.getNiveau());
        scoreButton.setText(activity.getString(R.string.score)+Score);
        vieButton.setText(activity.getString(R.string.health)+Vie);
    }

    /**
     * Toggles only the seven playable colour buttons and flips Verrouillage each time, so calls
     * must alternate between lock and unlock. This method leaves the greyed-out, start and back
     * buttons alone.
     */
    private void VerrouillageButton() {
        if (Verrouillage == true){
            blueButton.setClickable(false);
            redButton.setClickable(false);
            orangeButton.setClickable(false);
            greenButton.setClickable(false);
            purpleButton.setClickable(false);
            pinkButton.setClickable(false);
            brownButton.setClickable(false);
            Verrouillage = false;
        } else {
            blueButton.setClickable(true);
            redButton.setClickable(true);
            orangeButton.setClickable(true);
            greenButton.setClickable(true);
            purpleButton.setClickable(true);
            pinkButton.setClickable(true);
            brownButton.setClickable(true);
            Verrouillage = true;
        }
    }

    /**
     * Each ButtonX helper pairs a flash with its sound. Both taps and playback use these helpers,
     * so the player gets the same feedback either way.
     */
    private void ButtonBleu() {
        ChangementCouleur(blueButton, activity.getColor(R.color.bleu_off), activity.getColor(R.color.bleu_on));
        MpButton1.start();
    }

    private void ButtonRouge(){
        ChangementCouleur(redButton, activity.getColor(R.color.rouge_off), activity.getColor(R.color.rouge_on));
        MpButton2.start();
    }

    private void ButtonVert(){
        ChangementCouleur(greenButton, activity.getColor(R.color.vert_off), activity.getColor(R.color.vert_on));
        MpButton3.start();
    }
    private void ButtonOrange(){
        ChangementCouleur(orangeButton, activity.getColor(R.color.orange_off), activity.getColor(R.color.orange_on));
        MpButton4.start();
    }
    private void ButtonViolet(){
        ChangementCouleur(purpleButton, activity.getColor(R.color.violet_off), activity.getColor(R.color.violet_on));
        MpButton5.start();
    }
    private void ButtonRose(){
        ChangementCouleur(pinkButton, activity.getColor(R.color.rose_off), activity.getColor(R.color.rose_on));
        MpButton6.start();
    }
    private void ButtonMarron(){
        ChangementCouleur(brownButton, activity.getColor(R.color.marron_off), activity.getColor(R.color.marron_on));
        MpButton7.start();
    }


    private void VerifCombinaison() {
        // Locks the buttons first so no taps land while the result is shown and the next playback
        // is pending.
        VerrouillageButton();
        Boolean correct = true;
        // Only the first Avancement entries are compared, and the loop stops at the first
        // mismatch.
        for (int verif = 0; correct && verif < Avancement; verif++) {
            if (TableauCombinaisonJoueur[verif] != TableauCombinaisonSystem[verif]){
                correct = false;
            }
        }
        // A new Handler on the main thread schedules the replay, and onDestroy clears the pending
        // callbacks of the latest one.
        handler = new Handler();
        if (correct) {
            // For example, on difficulty 1 with Avancement at 7, a correct answer makes it 8. That
            // exceeds the maximum of 7, so the level-up branch runs instead of another playback.
            Avancement++;
            PositionCombinaison = 0;
            Score = Score + (1 * Difficulter);
            UpdateAffichage();
            if (Avancement <= Max_enchainement_color){
                Toast.makeText(activity, activity.getString(R.string.good_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                }, 2000L);
            } else {
                // The new level and score are handed to the activity for saving before the dialog
                // is shown, so tapping OK is not needed for them to be passed on.
                definitionPartie.setNiveau(definitionPartie.getNiveau() + 1);
                definitionPartie.setScore(Score);
                activity.saveDefinitionPartie(definitionPartie);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.LvlUp))
                        .setMessage(activity.getString(R.string.score) + Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToJeuFragmentLvl5();
                            }
                        })
                        .show();
            }

        } else {
            // The same prefix length is replayed after a miss. With two lives, the first miss
            // leaves 1 and triggers a replay, and the second leaves 0 and shows the losing dialog.
            PositionCombinaison = 0;
            Vie--;
            UpdateAffichage();
            if (Vie > 0){
                Toast.makeText(activity, activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                }, 2000L);
            }else{
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.lose))
                        .setMessage(activity.getString(R.string.score) + Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToMenuFragment();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Records one tap, and when the number of taps equals Avancement the round is checked. The
     * bound check keeps the index inside the array.
     */
    private void remplissageTableauCombinaison(int valeur){
            if (PositionCombinaison < Max_enchainement_color){
            TableauCombinaisonJoueur[PositionCombinaison] = valeur;
            PositionCombinaison++;
            if (PositionCombinaison == Avancement) {
                VerifCombinaison();
            }
        }
    }

    // Color codes: 1 blue, 2 orange, 3 red, 4 green, 5 purple, 6 pink, 7 brown
    private void setListeners() {
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonRouge();
                remplissageTableauCombinaison(3);
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonBleu();
                remplissageTableauCombinaison(1);
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonVert();
                remplissageTableauCombinaison(4);
            }
        });

        orangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonOrange();
                remplissageTableauCombinaison(2);
            }
        });

        purpleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonViolet();
                remplissageTableauCombinaison(5);
            }
        });

        pinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonRose();
                remplissageTableauCombinaison(6);
            }
        });

        brownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonMarron();
                remplissageTableauCombinaison(7);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the first playback. The start button is then hidden, so every later
                // playback is scheduled by VerifCombinaison.
                AffichageCombinaison(Avancement);
                startButton.setVisibility(View.GONE);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToMenuFragment();
            }
        });
    }

    private int generateRandomNumber(){
        // nextInt(7) yields 0 to 6, so codes run from 1 to 7, one for each playable colour.
        return RandomGenerator.nextInt(7) + 1;
    }

    private void generationCombinaison() {
        for (int i = 0; i < Max_enchainement_color; i++)
        {
            TableauCombinaisonSystem[i] = generateRandomNumber();
        }
    }

    /**
     * Maps a stored code to its colour helper, using the same codes that the listeners record for
     * taps.
     */
    private void LectureCombinaison(int index) {
        switch (TableauCombinaisonSystem[index]) {
            case 1:
                ButtonBleu();
                break;
            case 2:
                ButtonOrange();
                break;
            case 3:
                ButtonRouge();
                break;
            case 4:
                ButtonVert();
                break;
            case 5:
                ButtonViolet();
                break;
            case 6:
                ButtonRose();
                break;
            case 7:
                ButtonMarron();
                break;
        }
    }


    // Plays the first nombreTours colors of the sequence, one per second, then unlocks the buttons
    private void AffichageCombinaison(int nombreTours) {
        // onTick fires first right at start and then about once a second, so a run of n colours
        // takes about n seconds. For example, n = 3 plays indices 0, 1 and 2 at roughly 0, 1 and 2
        // seconds.
        timer = new CountDownTimer(nombreTours * 1000, 1000L) {
            int tick = 0;
            @Override
            public void onTick(long millisRestantes) {
                LectureCombinaison(tick);
                tick++;
            }
            @Override
            public void onFinish() {
                // The timer skips a last tick that comes late, so its colour plays here.
                if (tick < nombreTours) LectureCombinaison(tick);
                // This call unlocks, pairing with the lock made at setup or in VerifCombinaison.
                VerrouillageButton();
            }
        };
        timer.start();
    }




    private void goBackToMenuFragment(){
        // Leaves the level at once without saving the current score or level.
        activity.goToMenuFragment();
    }
}
