/*
 * Runs one level of a colour-memory game. A random sequence of colour codes 1 to 10 is drawn once,
 * and each round replays a prefix of it by flashing and sounding the matching buttons, then
 * records the player's presses and compares them. onActivityCreated wires the views, reads
 * difficulty and starting score from the activity's DefinitionPartie, draws the sequence and locks
 * the colour buttons; the start button begins the first replay. The replay's timer unlocks the
 * buttons when it ends, presses fill TableauCombinaisonJoueur through
 * remplissageTableauCombinaison, and VerifCombinaison locks again and then lengthens the prefix,
 * repeats it after a lost life, or ends with a dialog that returns to the menu. Lock and unlock
 * share the single toggle Verrouillage, so those calls must keep alternating.
 */
package fr.yo.benjaminlaverat.colormemory;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.util.Random;

public class JeuFragmentLvl7 extends Fragment {

    /**
     * Created with no fixed seed, so each fragment instance draws its own sequence.
     */
    Random RandomGenerator = new Random();

    /**
     * Ten colour buttons, plus start, back, and three buttons used as labels for lives, score and
     * level.
     */
    private Button redButton, blueButton, greenButton, orangeButton, purpleButton, pinkButton, brownButton, darkGreen, yellow, darkblue, startButton,backButton,vieButton,scoreButton,niveauButton;


    //Variable
    int[] TableauCombinaisonJoueur, TableauCombinaisonSystem ;
    /**
     * Length of both combination arrays and of the last round; once Avancement passes it the level
     * is won.
     */
    int   Max_enchainement_color;
    /**
     * PositionCombinaison is the next free slot in the player's array and is reset to 0 after each
     * check; Avancement is how many colours the current round plays and expects.
     */
    int PositionCombinaison,Avancement;
    /**
     * Lives left; starts at 2, so the second wrong answer ends the level.
     */
    int Vie;
    /**
     * Starts from the score held in DefinitionPartie and grows by Difficulter for each correct
     * round.
     */
    float Score;
    /**
     * Points per correct round: 1.0, 1.5 or 2.0 for difficulty 1, 2 or 3.
     */
    float Difficulter;
    /**
     * Not the current lock state but what the next VerrouillageButton call does: true means it
     * will lock, false means it will unlock.
     */
    boolean Verrouillage;


    private DefinitionPartie definitionPartie;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast expects the host to be MainActivity, which supplies the game definition and the
        // way back to the menu.
        activity = (MainActivity) getActivity();


        // Read before initVariables, which takes the difficulty and starting score from it.
        definitionPartie = activity.getDefinitionPartie();




        // Order matters: views come before listeners, and initVariables sizes the arrays before
        // generationCombinaison fills them. setListeners must run before VerrouillageButton,
        // because setOnClickListener makes a button clickable again and would undo an earlier
        // lock.
        initlayouts();
        initVariables();
        setListeners();
        generationCombinaison();
        UpdateAffichage();
        // Verrouillage is true here, so this first call locks the colour buttons until the first
        // replay finishes.
        VerrouillageButton();



    }

    /**
     * Leaving the level stops its playback and any pending replay, then frees its sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer and handler are stopped before the players are released, so no pending replay
        // calls start() on a released MediaPlayer.
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        MpButton1.release();
        MpButton2.release();
        MpButton3.release();
        MpButton4.release();
        MpButton5.release();
        MpButton6.release();
        MpButton7.release();
        MpButton8.release();
        MpButton9.release();
        MpButton10.release();
    }



    /**
     * One player per colour button, created in initVariables and released in onDestroy.
     */
    private MediaPlayer MpButton1,MpButton2,MpButton3,MpButton4,MpButton5,MpButton6,MpButton7,MpButton8,MpButton9,MpButton10;
    /**
     * The latest replay timer, kept so onDestroy can cancel it.
     */
    private CountDownTimer timer;
    /**
     * Handler of the latest check, whose delayed replay onDestroy removes.
     */
    private Handler handler;
    private MainActivity activity;


    /**
     * Initialization of the buttons available and the permanent lifebar
     */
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

        // These three only display text, so they must not react to taps.
        niveauButton.setClickable(false);
        scoreButton.setClickable(false);
        vieButton.setClickable(false);

    }

    private void initVariables(){

        Vie = 2;
       Score = (float) definitionPartie.getScore();


        Verrouillage=true;
        PositionCombinaison=0;

        startButton.setVisibility(View.VISIBLE);

        // Difficulty sets the first round length, the points per round and the final length: 1
        // gives 1, 1.0 and 7; 2 gives 3, 1.5 and 10; 3 gives 4, 2.0 and 12. Any other value
        // matches no case and leaves all three at their default of zero.
        switch (definitionPartie.getDifficulty()){

            case 1:
                Avancement=1;
               Difficulter=1.0F;
               Max_enchainement_color=7;
                break;
            case 2:
                Avancement=3;
                Difficulter=1.5F;
                Max_enchainement_color=10;
                break;
            case 3:
                Avancement=4;
                Difficulter=2.0F;
                Max_enchainement_color=12;
                break;
        }

        // Both arrays share this length; the player's array is not cleared between rounds but
        // overwritten from index 0.
        TableauCombinaisonJoueur = new int[Max_enchainement_color];
        TableauCombinaisonSystem = new int[Max_enchainement_color];


         // MediaPlayer.create returns a prepared player, so start() can be called directly
         // whenever a colour is played.
         MpButton1 = MediaPlayer.create(activity, R.raw.son1);
         MpButton2 = MediaPlayer.create(activity, R.raw.son2);
         MpButton3 = MediaPlayer.create(activity, R.raw.son3);
         MpButton4 = MediaPlayer.create(activity, R.raw.son4);
         MpButton5 = MediaPlayer.create(activity, R.raw.son5);
         MpButton6 = MediaPlayer.create(activity, R.raw.son6);
         MpButton7 = MediaPlayer.create(activity, R.raw.son7);
         MpButton8 = MediaPlayer.create(activity, R.raw.son8);
         MpButton9 = MediaPlayer.create(activity, R.raw.son9);
         MpButton10 =MediaPlayer.create(activity,R.raw.son10);



    }

    /**
     * Shows couleurTemporaire at once, and the view's own queue restores couleurBase 400 ms later.
     * This keeps each flash shorter than the 1000 ms gap between replayed colours.
     */
    private void ChangementCouleur(final Button button, final int couleurBase, int couleurTemporaire){



        button.setBackgroundColor(couleurTemporaire);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(couleurBase);
            }
        }, 400);


    }
/**
 * Function for display        number what's lvl player, current score and vie
 */
    private void UpdateAffichage(){

    // Called after every score or life change so the labels follow the fields; the score prints as
    // a float, e.g. 4.5.
    niveauButton.setText(activity.getString(R.string.Lvl)+definitionPartie.getNiveau());
    scoreButton.setText(activity.getString(R.string.score)+Score);
    vieButton.setText(activity.getString(R.string.health)+Vie);


}
/**
 * Lock if action of the buttons or not
 */
    private void VerrouillageButton() {

            // Each call flips the state, so calls must alternate: locked at start, unlocked when a
            // replay ends, locked again when VerifCombinaison begins. One extra or missing call
            // would leave the buttons in the wrong state for the rest of the level.
            if(Verrouillage){
            blueButton.setClickable(false);
            redButton.setClickable(false);
            orangeButton.setClickable(false);
            greenButton.setClickable(false);
            purpleButton.setClickable(false);
            pinkButton.setClickable(false);
            brownButton.setClickable(false);
            darkGreen.setClickable(false);
            yellow.setClickable(false);
            darkblue.setClickable(false);
            Verrouillage=false;
            }else{

            blueButton.setClickable(true);
            redButton.setClickable(true);
            orangeButton.setClickable(true);
            greenButton.setClickable(true);
            purpleButton.setClickable(true);
            pinkButton.setClickable(true);
            brownButton.setClickable(true);
            darkGreen.setClickable(true);
            yellow.setClickable(true);
            darkblue.setClickable(true);
            Verrouillage=true;
            }
        }
    //pour chaque bouton on creer une fonction lead actioner on sound when click// bouton, on envoie le couleur voulu au off et on chnage sa valeur



   private void ButtonBleu(){
        // Each Button method flashes one colour and plays its sound. The replay and the player's
        // clicks both go through these methods, so a colour looks and sounds the same either way.
        ChangementCouleur(blueButton,activity.getColor(R.color.bleu_off),activity.getColor(R.color.bleu_on));
        MpButton1.start();
   }
   private void ButtonRouge(){
       ChangementCouleur(redButton,activity.getColor(R.color.rouge_off),activity.getColor(R.color.rouge_on));
       MpButton2.start();
    }
   private void ButtonVert(){
        ChangementCouleur(greenButton,activity.getColor(R.color.vert_off),activity.getColor(R.color.vert_on));
        MpButton3.start();
    }
   private void ButtonOrange(){
        ChangementCouleur(orangeButton,activity.getColor(R.color.orange_off),activity.getColor(R.color.orange_on));
        MpButton4.start();
    }
   private void ButtonViolet(){
      ChangementCouleur(purpleButton,activity.getColor(R.color.violet_off),activity.getColor(R.color.violet_on));
        MpButton5.start();
    }
   private void ButtonRose(){
      ChangementCouleur(pinkButton,activity.getColor(R.color.rose_off),activity.getColor(R.color.rose_on));
        MpButton6.start();
    }
   private void ButtonMarron(){
       ChangementCouleur(brownButton,activity.getColor(R.color.marron_off),activity.getColor(R.color.marron_on));
        MpButton7.start();
    }
   private void ButtonVertFonce(){
       ChangementCouleur(darkGreen,activity.getColor(R.color.vertFonce_off),activity.getColor(R.color.vertFonce_on));
        MpButton8.start();
    }
   private void ButtonJaune(){
       ChangementCouleur(yellow,activity.getColor(R.color.jaune_off),activity.getColor(R.color.jaune_on));
        MpButton9.start();
    }
   private void ButtonBleuFonce(){
       ChangementCouleur(darkblue,activity.getColor(R.color.bleuFonce_off),activity.getColor(R.color.bleuFonce_on));
       MpButton10.start();
    }




    private void VerifCombinaison() {
        // Locks first so the player cannot add presses while the result shows and the next replay
        // waits; the replay's onFinish unlocks them again.
        VerrouillageButton();

        Boolean reussie = true;
        int i = 0;
        // Compares only the first Avancement entries, which make up the current round, and stops
        // at the first mismatch.
        while (reussie && i < Avancement) {
            if (TableauCombinaisonJoueur[i] != TableauCombinaisonSystem[i]) {
                reussie = false;
            } else {
                i++;
            }
        }

        // A new Handler is made for each check; the field keeps the latest so onDestroy can drop
        // its pending replay.
        handler = new Handler();

        if (reussie) {
            // Success lengthens the prefix by one and adds Difficulter to the score; e.g. at
            // difficulty 2 from score 0, the round goes from 3 to 4 colours and the score from 0
            // to 1.5.
            Avancement++;
            PositionCombinaison=0;
            Score=Score+(1*Difficulter);
            UpdateAffichage();

            // While still within the drawn sequence, the longer prefix replays after 2 s. With Max
            // 10, succeeding on the 10-colour round makes Avancement 11 and shows the win dialog
            // instead.
            if (Avancement <= Max_enchainement_color) {
                Toast.makeText(activity, activity.getString(R.string.good_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                }, 2000); // 2 secondes
            } else {
                new AlertDialog.Builder(activity)

                        .setTitle(activity.getString(R.string.win))
                        .setMessage(activity.getString(R.string.score)+ Score)

                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The dialog's OK replaces this fragment with a new menu.
                                activity.goToMenuFragment();
                            }
                        })

                        .show();

            }
        }

        else {

            // Failure keeps Avancement, so the same prefix of the same sequence is replayed and
            // the player's array is refilled from index 0.
            PositionCombinaison=0;
            Vie--;
            UpdateAffichage();

            // With 2 lives, the first mistake leaves 1 and replays after 2 s; the second leaves 0
            // and shows the lose dialog.
            if (Vie >0 ) {
                Toast.makeText(activity,activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                },  2000); // 2 secondes
            } else {
                new AlertDialog.Builder(activity)

                        .setTitle(activity.getString(R.string.lose))
                        .setMessage(activity.getString(R.string.score)+ Score )

                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                activity.goToMenuFragment();
                            }
                        })

                        .show();



            }
        }
    }


    private void remplissageTableauCombinaison(int couleur) {

        // Bounds the array. The check fires when the press count equals the round length, e.g. on
        // the third press of a 3-colour round.
        if (PositionCombinaison < Max_enchainement_color) {

            TableauCombinaisonJoueur[PositionCombinaison] = couleur;
            PositionCombinaison++;
            if (PositionCombinaison == Avancement)  // si le joueur a rempli le tableau
                VerifCombinaison();



        }
    }
    private void setListeners() {
        // Each listener plays its colour and records its code. The codes must match the cases in
        // LectureCombinaison (blue 1, orange 2, red 3, green 4, violet 5, pink 6, brown 7, dark
        // green 8, yellow 9, dark blue 10), or correct answers would be judged wrong.
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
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
        darkGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonVertFonce();
                remplissageTableauCombinaison(8);
            }
        });

        yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonJaune();
                remplissageTableauCombinaison(9);
            }
        });

        darkblue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonBleuFonce();
                remplissageTableauCombinaison(10);
            }
        });



        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the first replay, whose onFinish unlocks the colour buttons; hiding the
                // start button stops it from starting a second timer.
                AffichageCombinaison(Avancement);
                startButton.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToMenuFragment();
            }
        });

    }



/*
Pour créer un chiffre aleatoire comprit entre 1 et 10
 */
    private int generateRandomNumber() {
        // nextInt(10) gives 0 to 9, so the codes run from 1 to 10, one per colour.
        return RandomGenerator.nextInt(10) + 1;
    }

    /**
     * The whole sequence is drawn once per level. Later rounds replay longer prefixes of the same
     * array, so earlier colours stay the same.
     */
    private void generationCombinaison() {

        for (int j = 0; j<  Max_enchainement_color; j++)
        TableauCombinaisonSystem[j] = generateRandomNumber();
    }




    /**
     * Maps a sequence code to its colour method, using the same codes the listeners send.
     */
    private void LectureCombinaison(int positionActuelle) {

        switch (TableauCombinaisonSystem[positionActuelle]) {
            case 1 : ButtonBleu();
                break;
            case 2 : ButtonOrange();
                break;
            case 3 : ButtonRouge();
                break;
            case 4 : ButtonVert();
                break;
            case 5 : ButtonViolet();
                break;
            case 6 : ButtonRose();
                break;
            case 7 : ButtonMarron();
                break;
            case 8 : ButtonVertFonce();
                break;
            case 9 : ButtonJaune();
                break;
            case 10 : ButtonBleuFonce();
                break;

        }
    }

    /*
Function of display for combinaison, during lapse time based on level
 */
    private void AffichageCombinaison(int nb_fois){

        // Ticks every 1000 ms over nb_fois seconds, with the first tick right at the start, so
        // index i plays colour i; e.g. nb_fois 3 plays indexes 0, 1 and 2 at about 0, 1 and 2 s.
        // The counter belongs to this anonymous timer, so each replay starts again from 0.
        timer = new CountDownTimer(1000 * nb_fois, 1000) {
            int i=0;
            public void onTick(long millisUntilFinished) {
              LectureCombinaison(i);
              i++;
            }


            public void onFinish() {

                // The timer skips a last tick that comes late, so its colour plays here.
                if (i < nb_fois) LectureCombinaison(i);
                // Unlocks only after the last colour, so the player cannot answer during the
                // replay.
                VerrouillageButton();
            }
        }.start();

    }

    private void goBackToMenuFragment(){
        activity.goToMenuFragment();
    }

}
