/*
 * Runs one level of a colour-sequence memory game: one random sequence of colour codes 1 to 9 is
 * drawn per level, the screen replays a growing prefix of it with flashes and sounds, and the
 * player must repeat that prefix on nine colour buttons. Setup in onActivityCreated sizes the
 * arrays from the difficulty, and the start button triggers the first playback. Each click stores
 * a code, and once as many codes as the current prefix length are entered, the answer is checked.
 * A right answer lengthens the prefix and adds to the score, while a wrong one costs a life and
 * replays the same prefix. The shared Verrouillage flag toggles locking, so lock and unlock calls
 * must alternate: locked during checking and playback, unlocked when playback ends.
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

public class JeuFragmentLvl6 extends Fragment {
    private MainActivity activity;
    /**
     * Draws every colour code of the level's sequence; see generateRandomNumber for the 1 to 9
     * range.
     */
    Random RandomGenerator = new Random();
    /**
     * The first nine colour buttons get listeners. darkblue is greyed and never enabled, and the
     * life, score and level buttons only display text.
     */
    private Button redButton, blueButton, greenButton, orangeButton, purpleButton, pinkButton, brownButton, darkGreen, yellow, darkblue, startButton, backButton, vieButton, scoreButton, niveauButton;


    /**
     * One sound per colour code: MpButton1 plays for code 1 (blue) up to MpButton9 for code 9
     * (yellow), as wired in the Button methods below.
     */
    private MediaPlayer MpButton1 , MpButton2 , MpButton3 , MpButton4 , MpButton5 , MpButton6, MpButton7 ,MpButton8 , MpButton9;
    /**
     * Latest playback timer, kept so onDestroy can cancel it.
     */
    private CountDownTimer timer;
    /**
     * Holds the handler from the most recent check, whose delayed replay onDestroy removes; a new
     * one is made on every check.
     */
    private Handler handler;
    /**
     * The player's clicks for the current round, written from index 0 by
     * remplissageTableauCombinaison.
     */
    int TableauCombinaisonJoueur[];
    /**
     * The whole sequence for the level, filled once; each round plays and checks only its first
     * Avancement entries.
     */
    int TableauCombinaisonSystem[];
    /**
     * Max_enchainement_color is the sequence length and the last round's length,
     * PositionCombinaison is the next slot for a click, and Avancement is the current round's
     * length, which grows by one after each right answer.
     */
    int Max_enchainement_color, PositionCombinaison , Avancement;
    /**
     * Points added per right round: 1, 1.5 or 2 depending on difficulty.
     */
    float Difficulter;
    /**
     * Not a lock state but what the next VerrouillageButton call will do: true means it will
     * disable the colour buttons, false that it will enable them.
     */
    boolean Verrouillage;
    float Score;
    /**
     * Lives left; starting at 2, the first miss replays the round and the second ends the game.
     */
    int Vie;
    /**
     * Shared game state from MainActivity: level number, score and difficulty. It is written back
     * and saved only on a level-up.
     */
    private DefinitionPartie definitionPartie;



    /**
     * Uses the jeu_lvl_1 layout; all wiring of its views waits for onActivityCreated, when
     * getView() is available.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // inflate the screen design
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is fetched first because initlayouts and initVariables read colours, sounds
        // and the game state through it.
        this.activity = (MainActivity) this.getActivity();
        this.definitionPartie = this.activity.getDefinitionPartie();
        this.initlayouts();
        // initVariables must come before generationCombinaison, which fills the arrays that
        // initVariables sizes. It must also set Verrouillage to true before the lock call below.
        this.initVariables();
        this.setListeners();
        this.generationCombinaison();
        UpdateAffichage();
        // With Verrouillage true, this first toggle locks the colour buttons until the start
        // button's playback finishes.
        this.VerrouillageButton();
    }

    /**
     * Leaving the level stops its playback and any pending replay, then frees its sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling before release keeps a late tick from calling start on a released
        // MediaPlayer, which would throw IllegalStateException.
        if (this.timer != null) this.timer.cancel();
        if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
        this.MpButton1.release();
        this.MpButton2.release();
        this.MpButton3.release();
        this.MpButton4.release();
        this.MpButton5.release();
        this.MpButton6.release();
        this.MpButton7.release();
        this.MpButton8.release();
        this.MpButton9.release();
    }

    private void initlayouts() {
        this.redButton = this.getView().findViewById(R.id.rouge);
        this.blueButton = this.getView().findViewById(R.id.bleu);
        this.greenButton = this.getView().findViewById(R.id.vert);
        this.orangeButton = this.getView().findViewById(R.id.orange);
        this.purpleButton = this.getView().findViewById(R.id.violet);
        this.pinkButton = this.getView().findViewById(R.id.rose);
        this.brownButton = this.getView().findViewById(R.id.marron);
        this.darkGreen = this.getView().findViewById(R.id.VertFonce);
        this.yellow = this.getView().findViewById(R.id.jaune);
        this.darkblue = this.getView().findViewById(R.id.bleuFonce);
        this.startButton = this.getView().findViewById(R.id.start);
        this.backButton = this.getView().findViewById(R.id.back);
        this.vieButton = this.getView().findViewById(R.id.vie);
        this.scoreButton = this.getView().findViewById(R.id.score);
        this.niveauButton = this.getView().findViewById(R.id.niveau);

        // darkblue takes no part in this level: it gets no listener, no colour code and a neutral
        // colour.
        this.darkblue.setClickable(false);
        this.darkblue.setBackgroundColor(this.activity.getColor(R.color.incolor));
        this.niveauButton.setClickable(false);
        this.scoreButton.setClickable(false);
        this.vieButton.setClickable(false);

    }


    private void initVariables() {
        Vie = 2;
        // Score continues from the saved game state, so this level adds to the previous levels'
        // total.
        Score = (float) this.definitionPartie.getScore();
        Verrouillage = true;
        PositionCombinaison = 0;
        this.startButton.setVisibility(View.VISIBLE);
        // Example: difficulty 2 starts at length 3 and ends after the length-10 round, which makes
        // eight right rounds worth 1.5 each, so 12 points. Difficulty 1 gives seven rounds and 7
        // points; difficulty 3 gives nine rounds and 18 points.
        switch (this.definitionPartie.getDifficulty()) {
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
                Difficulter = 2;
                Max_enchainement_color = 12;
                break;
        }
        // Both arrays hold a full-length sequence, so every round up to the last fits without
        // resizing.
        TableauCombinaisonJoueur = new int[Max_enchainement_color];
        TableauCombinaisonSystem = new int[Max_enchainement_color];
        MpButton1 = MediaPlayer.create(this.activity,R.raw.son1);
        MpButton2 = MediaPlayer.create(this.activity,R.raw.son2);
        MpButton3 = MediaPlayer.create(this.activity,R.raw.son3);
        MpButton4 = MediaPlayer.create(this.activity,R.raw.son4);
        MpButton5 = MediaPlayer.create(this.activity,R.raw.son5);
        MpButton6 = MediaPlayer.create(this.activity,R.raw.son6);
        MpButton7 = MediaPlayer.create(this.activity,R.raw.son7);
        MpButton8 = MediaPlayer.create(this.activity,R.raw.son8);
        MpButton9 = MediaPlayer.create(this.activity,R.raw.son9);
    }



    /**
     * Flashes one button: the bright colour at once, then the base colour again 400 ms later,
     * posted on the button's own queue so it runs on the UI thread. The 400 ms stays under the
     * 1000 ms playback spacing, so flashes do not overlap.
     */
    private void ChangementCouleur(final Button button, final int couleurBase, final int couleurTemporaire){

        button.setBackgroundColor(couleurTemporaire);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(couleurBase);
            }
        },400);

    }

    private void UpdateAffichage() {

        // Each label is the resource string followed by the value; Score is a float, so it shows
        // with a decimal, for example 4.5.
        this.niveauButton.setText(this.activity.getString(R.string.Lvl)+this.definitionPartie.getNiveau());
        this.scoreButton.setText(this.activity.getString(R.string.score)+Score);
        this.vieButton.setText(this.activity.getString(R.string.health)+Vie);
    }

    private void VerrouillageButton(){
        // Only the nine playable colours are toggled; darkblue stays off either way.
        if(Verrouillage == true){

            blueButton.setClickable(false);
            redButton.setClickable(false);
            orangeButton.setClickable(false);
            greenButton.setClickable(false);
            purpleButton.setClickable(false);
            pinkButton.setClickable(false);
            brownButton.setClickable(false);
            darkGreen.setClickable(false);
            yellow.setClickable(false);
            Verrouillage = false;
        }
        else {

            blueButton.setClickable(true);
            redButton.setClickable(true);
            orangeButton.setClickable(true);
            greenButton.setClickable(true);
            purpleButton.setClickable(true);
            pinkButton.setClickable(true);
            brownButton.setClickable(true);
            darkGreen.setClickable(true);
            yellow.setClickable(true);
            Verrouillage = true;
        }
    }

    /**
     * Each of these methods serves both as the playback step for one colour code and as click
     * feedback: a flash plus that code's sound.
     */
    private void ButtonBleu() {
        ChangementCouleur(blueButton, this.activity.getColor(R.color.bleu_off), this.activity.getColor(R.color.bleu_on));
        MpButton1.start();
    }

    private void ButtonRouge() {
        ChangementCouleur(redButton, this.activity.getColor(R.color.rouge_off), this.activity.getColor(R.color.rouge_on));
        MpButton2.start();
    }

    private void ButtonVert() {
        ChangementCouleur(greenButton, this.activity.getColor(R.color.vert_off), this.activity.getColor(R.color.vert_on));
        MpButton3.start();
    }

    private void ButtonOrange() {
        ChangementCouleur(orangeButton, this.activity.getColor(R.color.orange_off), this.activity.getColor(R.color.orange_on));
        MpButton4.start();
    }

    private void ButtonViolet() {
        ChangementCouleur(purpleButton, this.activity.getColor(R.color.violet_off), this.activity.getColor(R.color.violet_on));
        MpButton5.start();
    }

    private void ButtonRose() {
        ChangementCouleur(pinkButton, this.activity.getColor(R.color.rose_off), this.activity.getColor(R.color.rose_on));
        MpButton6.start();
    }

    private void ButtonMarron() {
        ChangementCouleur(brownButton, this.activity.getColor(R.color.marron_off), this.activity.getColor(R.color.marron_on));
        MpButton7.start();
    }

    private void ButtonVertFonce() {
        ChangementCouleur(darkGreen, this.activity.getColor(R.color.vertFonce_off), this.activity.getColor(R.color.vertFonce_on));
        MpButton8.start();
    }

    private void ButtonJaune() {
        ChangementCouleur(yellow, this.activity.getColor(R.color.jaune_off), this.activity.getColor(R.color.jaune_on));
        MpButton9.start();
    }




    private void VerifCombinaison(){

        // Locks the colour buttons at once, so clicks made during the result message or the replay
        // are not recorded; the playback's onFinish unlocks them again.
        VerrouillageButton();
        Boolean bonneCombinaison = true;
        int i=0;
        // Compares only the first Avancement codes and stops at the first mismatch. For example,
        // with Avancement 3, system 5,2,9 and player 5,2,7, i stops at 2 and the answer is wrong.
        while(bonneCombinaison == true && i<Avancement) {
            if (TableauCombinaisonJoueur[i]  == TableauCombinaisonSystem[i] ) {
                i++;
            } else {
                bonneCombinaison = false;
            }

        }
        // Created on the UI thread during a click, so the delayed replay also runs there.
        handler = new Handler();
        if(bonneCombinaison == true ){
            Avancement++;
            // Resetting the slot lets the next round's clicks overwrite the array from index 0.
            PositionCombinaison = 0;
            Score = Score+(1*Difficulter);
            UpdateAffichage();
            // Avancement has already grown, so this is false only after the full-length round,
            // e.g. 11 > 10 on difficulty 2.
            if(Avancement <= Max_enchainement_color) {
                Toast.makeText(this.activity, this.activity.getString(R.string.good_combi), Toast.LENGTH_LONG).show();
                // The 2 s delay leaves time for the toast before the longer prefix plays.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AffichageCombinaison(Avancement);

                    }
                },2000);
            }
            else{
                // The level number and score are written and saved before the dialog appears, so
                // they are stored whether or not OK is pressed.
                this.definitionPartie.setNiveau(this.definitionPartie.getNiveau()+1);
                this.definitionPartie.setScore(Score);
                this.activity.saveDefinitionPartie(this.definitionPartie);

                // The colour buttons stay locked from the check above, so this dialog's OK is the
                // way on to the next level.
                new AlertDialog.Builder(this.activity)
                        .setTitle(this.activity.getString(R.string.LvlUp))
                        .setMessage(this.activity.getString(R.string.score)+Score)
                                       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {

                                           activity.goToJeuFragmentLvl7();
                                       }
                                   })
                                   .show();
                                   }
        }

        else{
            PositionCombinaison = 0;
            // Avancement is left unchanged, so the replay below uses the same prefix.
            Vie --;
            UpdateAffichage();

            if(Vie > 0){
                Toast.makeText(this.activity, this.activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AffichageCombinaison(Avancement);

                    }
                },2000);
            }

            else{

                // The loss path does not write Score back to definitionPartie; OK returns to the
                // menu.
                new AlertDialog.Builder(this.activity)
                        .setTitle(this.activity.getString(R.string.lose))
                        .setMessage(this.activity.getString(R.string.score)+Score)
                                       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int which) {
                                           activity.goToMenuFragment();
                                       }
                                   })
                                   .show();

            }

        }
    }

    private void remplissageTableauCombinaison(int numeroCouleur){

        // Guards the array bound. Within a round, the check at PositionCombinaison == Avancement
        // resets the position first, since Avancement never exceeds the array length while the
        // buttons are unlocked.
        if (PositionCombinaison < Max_enchainement_color) {

            TableauCombinaisonJoueur[PositionCombinaison] = numeroCouleur ;
            PositionCombinaison++;
            // The check runs on the click that completes the round, with no separate confirm step.
            if (PositionCombinaison == Avancement){
                VerifCombinaison();
            }

        }
    }


    private void setListeners() {

        // Each listener flashes its colour, then records its fixed code: blue 1, orange 2, red 3,
        // green 4, purple 5, pink 6, brown 7, dark green 8, yellow 9. These must match
        // LectureCombinaison's cases.
        this.redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonRouge();
                remplissageTableauCombinaison(3);
            }
        });

        this.blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonBleu();
                remplissageTableauCombinaison(1);
            }
        });

        this.greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonVert();
                remplissageTableauCombinaison(4);
            }
        });

        this.orangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonOrange();
                remplissageTableauCombinaison(2);
            }
        });

        this.purpleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonViolet();
                remplissageTableauCombinaison(5);
            }
        });
        this.pinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonRose();
                remplissageTableauCombinaison(6);
            }
        });

        this.brownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonMarron();
                remplissageTableauCombinaison(7);
            }
        });

        this.darkGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonVertFonce();
                remplissageTableauCombinaison(8);
            }
        });

        this.yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ButtonJaune();
                remplissageTableauCombinaison(9);
            }
        });

        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the first round; hiding the button keeps it from starting a second,
                // overlapping playback.
                AffichageCombinaison(Avancement);
                startButton.setVisibility(View.GONE);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goToMenuFragment();
            }
        });


    }

    private int generateRandomNumber() {
        // nextInt(9) yields 0 to 8, so the result is 1 to 9, one of the nine playable codes;
        // repeats are allowed.
        return ((this.RandomGenerator.nextInt(9))+1);
    }

    private void generationCombinaison() {

        // Drawn once per level, so later rounds replay the same opening codes with one more added
        // at the end.
        int i = 0;
        while (i < Max_enchainement_color)
        {

            TableauCombinaisonSystem[i] = generateRandomNumber();
            i++;
        }

    }

    private void LectureCombinaison(int positionCombinaison){

        // Maps a stored code to its Button method; codes outside 1 to 9 play nothing.
        switch (TableauCombinaisonSystem[positionCombinaison]){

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
            case 8:
                ButtonVertFonce();
                break;
            case 9:
                ButtonJaune();
                break;
        }

    }

    private void AffichageCombinaison (int nombreTicks) {

        // plays one color of the combination per second, then unlocks the buttons
        timer = new CountDownTimer(nombreTicks*1000, 1000) {

            // Kept inside the anonymous timer, so each playback starts again from index 0.
            int indexCombinaison = 0;
            public void onTick(long millisUntilFinished) {

                LectureCombinaison(indexCombinaison);

                indexCombinaison++;
            }
            public void onFinish() {

                // The timer skips a last tick that comes late, so its colour plays here.
                if (indexCombinaison < nombreTicks) LectureCombinaison(indexCombinaison);
                // This toggle is the unlock that pairs with the lock done in onActivityCreated or
                // VerifCombinaison.
                VerrouillageButton();

            }

        }.start();
    }

    private void goBackToMenuFragment() {
        // Same navigation as the back button's listener.
        this.activity.goToMenuFragment();
    }
}
