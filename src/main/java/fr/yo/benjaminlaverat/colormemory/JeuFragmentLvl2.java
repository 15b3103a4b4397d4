/*
 * Runs one round-based colour-memory level in which the app plays a growing prefix of a hidden
 * random sequence and the player must tap the same colours back. After setup, the start button
 * replays the first Avancement colours through a CountDownTimer, then unlocks the five active
 * buttons. Each tap is stored until Avancement taps are collected, and then VerifCombinaison
 * compares them with the sequence. It either grows the prefix, costs a life, saves progress and
 * opens level 3, or ends the game. VerrouillageButton is a toggle, so the lock and unlock calls
 * must strictly alternate through this cycle.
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

public class JeuFragmentLvl2 extends Fragment {

    //METHODE GENERER LE FRAGMENT
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the level-1 layout, so this level's differences (fewer active colours, two lives)
        // are applied in code by initlayouts and initVariables rather than by the layout.
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }

    private MainActivity activity;
    private DefinitionPartie definitionPartie;
    private MediaPlayer MpButton1;
    private MediaPlayer MpButton2;
    private MediaPlayer MpButton3;
    private MediaPlayer MpButton4;
    private MediaPlayer MpButton5;
    private CountDownTimer timer;
    private Handler handler;

    /**
     * Source of the hidden sequence, shared by every call to generateRandomNumber for the
     * fragment's lifetime.
     */
    Random RandomGenerator = new Random();

    /**
     * Length of the whole hidden sequence, and so the last prefix length the player must reproduce
     * before the level is won.
     */
    int Max_enchainement_color;
    private Button redButton;
    private Button blueButton;
    private Button greenButton;
    private Button pinkButton;
    private Button orangeButton;
    private Button purpleButton;
    private Button brownButton;
    private Button yellow;
    private Button darkGreen;
    private Button darkblue;

    private Button startButton;
    private Button backButton;
    private Button scoreButton;
    private Button niveauButton;
    private Button vieButton;

    /**
     * Both arrays hold colour codes 1 to 5 (1 blue, 2 orange, 3 red, 4 green, 5 purple), the same
     * codes the click listeners and LectureCombinaison use.
     */
    int[] TableauCombinaisonSystem;
    int[] TableauCombinaisonJoueur;

    /**
     * Avancement is how many leading colours are played and expected this round,
     * PositionCombinaison is the next slot the player's tap fills, and Vie counts remaining
     * mistakes allowed.
     */
    int Avancement, PositionCombinaison, Vie; //STATUS
    /**
     * Difficulter is the points earned per correct round, and Score is carried over from the saved
     * game and grows during this level.
     */
    float Difficulter, Score; //STATUS

    boolean Verrouillage; //TRUE -> CLICKABLE // FALSE -> NOT CLICKABLE

    //METHODE APRES ONCREATEFRAGMENT
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        definitionPartie = activity.getDefinitionPartie();

        // Must run first, because initVariables, setListeners and UpdateAffichage all use the
        // button fields it fills from getView().
        initlayouts();

        initVariables();

        setListeners();

        generationCombinaison();
        UpdateAffichage();

        // Verrouillage starts true, so this first toggle locks the colour buttons until the first
        // replay has finished.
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
    }
    // INITIALISATION LAYOUT
    private void initlayouts() {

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

        // Only five of the layout's ten colours are used here, so the other five are greyed out
        // and ignore taps, along with the three status buttons that only display text.
        pinkButton.setClickable(false);
        pinkButton.setBackgroundColor(activity.getColor(R.color.incolor));
        brownButton.setClickable(false);
        brownButton.setBackgroundColor(activity.getColor(R.color.incolor));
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
    // INITIALISATION DES VARIABLES
    private void initVariables() {

        // Two lives means the second wrong answer ends the game.
        Vie = 2;
        Score = (float) definitionPartie.getScore();
        Verrouillage = true;
        PositionCombinaison = 0;
        startButton.setVisibility(View.VISIBLE);

        // Picks the starting prefix length, the points per round and the total length; for example
        // difficulty 2 starts at 3 colours, ends after 10, and earns 1.5 points per round.
        switch (definitionPartie.getDifficulty()) {
            case 1:
                Avancement = 1;
                Difficulter = 1;
                Max_enchainement_color = 7;
                break;

            case 2:
                Avancement = 3;
                Difficulter = 1.5f;
                Max_enchainement_color = 10;
                break;

            case 3:
                Avancement = 4;
                Difficulter = 2.f;
                Max_enchainement_color = 12;
                break;
        }
        // Sized to the full sequence length, so that the biggest prefix checked, which equals
        // Max_enchainement_color, still fits.
        TableauCombinaisonJoueur = new int[Max_enchainement_color];
        TableauCombinaisonSystem = new int[Max_enchainement_color];

        MpButton1 = MediaPlayer.create(activity,R.raw.son1); // sound of blue button
        MpButton2 = MediaPlayer.create(activity,R.raw.son2); // sound of red button
        MpButton3 = MediaPlayer.create(activity,R.raw.son3); // sound of green button
        MpButton4 = MediaPlayer.create(activity,R.raw.son4); // sound of orange button
        MpButton5 = MediaPlayer.create(activity,R.raw.son5); // sound of purple button
    }

    //COULEUR DES BUTTONS
    private void ChangementCouleur(final Button button,final int couleurBase, int couleurOn)
    {
        // Shows the lit colour, then restores the base colour 400 ms later on the button's own
        // message queue; the replay ticks are 1 s apart, so each flash ends before the next
        // begins.
        button.setBackgroundColor(couleurOn);

        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(couleurBase);
            }
        }, 400);
    }

    // UPDATE LA VIE,SCORE,NIVEAU
    private void UpdateAffichage() {
        // Score is a float, so it shows with a decimal part, for example 4.5 after three rounds at
        // difficulty 2.
        niveauButton.setText(activity.getString(R.string.Lvl) + definitionPartie.getNiveau());
        scoreButton.setText(activity.getString(R.string.score) +Score);
        vieButton.setText(activity.getString(R.string.health) + Vie);
    }

    // BASCULE LES BOUTONS DE COULEUR ENTRE CLIQUABLES ET NON CLIQUABLES
    private void VerrouillageButton(){
        // Flips between locked and unlocked on each call and does not take a target state, so a
        // skipped or extra call leaves the buttons in the opposite state from the one the game
        // expects.
        if (Verrouillage)
        {
            blueButton.setClickable(false);
            redButton.setClickable(false);
            orangeButton.setClickable(false);
            greenButton.setClickable(false);
            purpleButton.setClickable(false);
            Verrouillage = false;
        }
        else
        {
            blueButton.setClickable(true);
            redButton.setClickable(true);
            orangeButton.setClickable(true);
            greenButton.setClickable(true);
            purpleButton.setClickable(true);
            Verrouillage = true;
        }
    }

    // DESCRIPTION DES BUTTONS
    private void ButtonBleu()
    {
        ChangementCouleur(blueButton, activity.getColor(R.color.bleu_off),activity.getColor(R.color.bleu_on));
        MpButton1.start();
    }

    private void ButtonRouge()
    {
        ChangementCouleur(redButton, activity.getColor(R.color.rouge_off), activity.getColor(R.color.rouge_on));
        MpButton2.start();
    }

    private void ButtonVert()
    {
        ChangementCouleur(greenButton, activity.getColor(R.color.vert_off), activity.getColor(R.color.vert_on));
        MpButton3.start();
    }

    private void ButtonOrange()
    {
        ChangementCouleur(orangeButton, activity.getColor(R.color.orange_off), activity.getColor(R.color.orange_on));
        MpButton4.start();
    }

    private void ButtonViolet()
    {
        ChangementCouleur(purpleButton, activity.getColor(R.color.violet_off), activity.getColor(R.color.violet_on));
        MpButton5.start();
    }

    // VERIFICATION IF COMBINAISON IS RIGHT OR FALSE, UPDATE VIE,SCORE,LVL
    private void VerifCombinaison(){
        // Locks the colour buttons as soon as the last expected tap arrives, so no taps are
        // recorded while the result is shown and the next replay runs.
        VerrouillageButton();
        Boolean CombiGood = true;
        int i = 0;

        // Compares only the first Avancement entries and stops at the first mismatch; for example,
        // with a sequence starting 3,1,4 and taps 3,2,4, it stops at index 1 and the answer is
        // wrong.
        while (CombiGood && i < Avancement)
        {
            if (TableauCombinaisonJoueur[i] == TableauCombinaisonSystem[i])
            {
                i++;
            }
            else
            {
                CombiGood = false;
            }
        }
        // A new Handler is created on every check, and onDestroy clears the one stored last, so
        // any pending delayed replay is cancelled when the level closes.
        handler = new Handler();
        if (CombiGood)
        {
            Avancement++;
            PositionCombinaison = 0;
            // Each correct round adds Difficulter, so at difficulty 1 the seven rounds from length
            // 1 to 7 add 7 points in total.
            Score += 1 * Difficulter;

            UpdateAffichage();

            // After a correct round the prefix grows by one; the game goes on while it still fits
            // in the sequence, for example after 7 is answered at difficulty 1 Avancement becomes
            // 8 and the level is won.
            if (Avancement <= Max_enchainement_color) {
                Toast.makeText(activity,activity.getString(R.string.good_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable(){
                    public void run(){
                        AffichageCombinaison(Avancement);
                    }
                },2000);
            }
            else
            {
                // Stores the new level and score before the dialog appears, so the progress is
                // saved even if the player never confirms the dialog.
                definitionPartie.setNiveau(definitionPartie.getNiveau() + 1);
                definitionPartie.setScore(Score);
                activity.saveDefinitionPartie(definitionPartie);

                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.LvlUp))
                        .setMessage(activity.getString(R.string.score) +Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                activity.goToJeuFragmentLvl3(); //NIVEAU SUIVANT
                            }
                        })
                        .show();
            }
        }
        else if (!CombiGood)
        {
            // On a mistake, Avancement stays the same, so the same prefix is replayed after 2 s
            // and the player retries it from the first tap.
            PositionCombinaison = 0;
            Vie--;

            UpdateAffichage();

            // With Vie starting at 2, the first mistake replays the sequence and the second one
            // opens the losing dialog.
            if (Vie > 0) {

                Toast.makeText(activity,activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable(){
                    public void run(){
                        AffichageCombinaison(Avancement);
                    }
                },2000);
            }
            else
            {
                // When the game is lost, definitionPartie is not updated or saved, so the score
                // earned in this level is not stored.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.lose))
                        .setMessage(activity.getString(R.string.score) +Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                goBackToMenuFragment(); //AFFICHAGE MENU
                            }
                        })
                        .show();
            }
        }
    }

    // REMPLISSAGE DES COMBINAISONS DE BOUTONS DE LA VARIABLE TABLEAUCOMBINAISONJOUEUR
    private void remplissageTableauCombinaison(int couleur){

        // Guards the array bound; a check always runs once PositionCombinaison reaches Avancement,
        // which is at most Max_enchainement_color, so the index stays within the array.
        if (PositionCombinaison < Max_enchainement_color)
        {
            TableauCombinaisonJoueur[PositionCombinaison] = couleur;
            PositionCombinaison++;

            // The check starts on the tap that completes the prefix, not on a separate confirm
            // action.
            if (PositionCombinaison == Avancement)
            {
                VerifCombinaison();
            }
        }
    }

    // SETLISTENER
    private void setListeners() {

        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonRouge();
                // The number passed is the colour code the sequence uses for this button, so the
                // mapping here must match LectureCombinaison.
                remplissageTableauCombinaison(3);
            }
        });

        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonBleu();
                remplissageTableauCombinaison(1);
            }
        });

        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonVert();
                remplissageTableauCombinaison(4);
            }
        });

        orangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonOrange();
                remplissageTableauCombinaison(2);
            }
        });

        purpleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonViolet();
                remplissageTableauCombinaison(5);
            }
        });

        // The start button is hidden after one press, so later replays are started only by
        // VerifCombinaison's delayed runnables.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The colour buttons are still locked from onActivityCreated; this replay's
                // onFinish unlocks them.
                AffichageCombinaison(Avancement);
                startButton.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goToMenuFragment();
            }
        });
    }

    //GENERATION D'UN NOMBRE RANDOM ENTRE 1 ET 5
    private int generateRandomNumber(){
        // nextInt(5) gives 0 to 4, so adding 1 gives the colour codes 1 to 5.
        return RandomGenerator.nextInt(5) + 1;

    }

    //GENERATION DE LA COMBINAISON -> GENERATION ALEATOIREMENT LES COULEURS DE BOUTONS DONC LES NUMEROS DE FAÇON ALEATOIRE
    private void generationCombinaison(){

        // The whole sequence is drawn once per level, so each round replays the same earlier
        // colours and adds one more at the end.
        for (int i = 0; i < Max_enchainement_color; i++)
        {
            TableauCombinaisonSystem[i] = generateRandomNumber();
        }

    }

    private void LectureCombinaison(int i)
    {
            // Plays one sequence step: it flashes the matching button and plays its sound, without
            // recording anything as a player tap.
            switch (TableauCombinaisonSystem[i])
            {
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
                default:
                    break;

            }
    }

    //AFFICHAGE DE LA COMBINAISON
    private void AffichageCombinaison(int tour)
    {
        // The timer runs tour seconds with 1 s ticks, and the first tick comes right at start; for
        // example with tour 3 the steps play near 0, 1 and 2 s, and onFinish comes at about 3 s.
        timer = new CountDownTimer((tour * 1000),1000)
        {

            // The tick counter is kept inside the anonymous timer, so each replay starts again
            // from the first colour of the sequence.
            int i = 0;

            @Override
            public void onTick(long l)
            {

                // Index i runs from 0 up to tour - 1, within the sequence array because tour never
                // exceeds Max_enchainement_color when a replay is posted.
                LectureCombinaison(i);
                i++;
            }

            @Override
            public void onFinish()
            {
                // The timer skips a last tick that comes late, so its colour plays here.
                if (i < tour) LectureCombinaison(i);
                // Unlocks the buttons only after every step has played, so a tap cannot be mixed
                // into the replay.
                VerrouillageButton();
            }
        };
        timer.start();
    }


    /**
     * Used by the losing dialog; the back button calls the activity directly to leave for the
     * menu.
     */
    private void goBackToMenuFragment() {
        activity.goToMenuFragment();
    }

}
