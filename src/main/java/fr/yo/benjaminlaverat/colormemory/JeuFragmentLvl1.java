/*
 * Runs level one of a colour-memory game: four coloured buttons replay a random hidden sequence
 * with light and sound, and the player taps it back. Setup sizes and fills the sequence from the
 * difficulty in the shared DefinitionPartie. The start button plays the first Avancement colours,
 * taps fill a second array, and VerifCombinaison compares the two. A match lengthens the round by
 * one and a miss costs a life. A toggle flag locks the colour buttons during playback and unlocks
 * them after, so lock and unlock calls must alternate. Completing the full sequence saves a higher
 * level and opens level two, while losing both lives returns to the menu.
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

public class JeuFragmentLvl1 extends Fragment {

    private MainActivity activity;
    private DefinitionPartie definitionPartie;
    private Button redButton, blueButton, greenButton, orangeButton, purpleButton, pinkButton,
            brownButton, darkGreen, yellow, darkblue, startButton, backButton, vieButton,scoreButton, niveauButton;
    private MediaPlayer MpButton1, MpButton2, MpButton3, MpButton4;
    private CountDownTimer timer;
    private Handler handler;
    Random RandomGenerator = new Random();
    /**
     * Avancement is the current round length, the number of leading sequence entries played and to
     * be repeated; Vie counts remaining lives; the arrays hold colour codes 1 to 4, the player's
     * taps and the hidden sequence.
     */
    int Avancement, Vie, TableauCombinaisonJoueur[], TableauCombinaisonSystem[];
    /**
     * Index of the next slot in the player's array; reset to 0 after every check so each round is
     * entered from its start.
     */
    int PositionCombinaison;
    /**
     * Longest round for the chosen difficulty; a round longer than this ends the level.
     */
    int Max_enchainement_color;
    /**
     * Difficulter is the points added per correct round; Score sums them as a float.
     */
    float Difficulter, Score;
    /**
     * Toggle read by VerrouillageButton: true means the next call locks the four colour buttons,
     * false means it unlocks them; each call flips it.
     */
    boolean Verrouillage;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initlayouts needs the activity for colours, initVariables needs
        // definitionPartie and allocates the arrays generationCombinaison fills, and with
        // Verrouillage true the last call leaves the colour buttons locked until the first
        // playback ends.
        this.activity = ((MainActivity) getActivity());
        this.definitionPartie = this.activity.getDefinitionPartie();
        initlayouts();
        initVariables();
        setListeners();
        generationCombinaison();
        UpdateAffichage();
        VerrouillageButton();
    }

    /**
     * Leaving the level stops its playback and any pending replay, then frees its sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // timer and handler exist only after a playback or a check, hence the null checks; each
        // new playback or check replaces the field, so the one cancelled here is the most recent.
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        MpButton1.release();
        MpButton2.release();
        MpButton3.release();
        MpButton4.release();
    }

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

        //Desactive les boutons en plus.
        this.purpleButton.setClickable(false);
        this.purpleButton.setBackgroundColor(activity.getColor(R.color.incolor));
        this.pinkButton.setClickable(false);
        this.pinkButton.setBackgroundColor(activity.getColor(R.color.incolor));
        this.brownButton.setClickable(false);
        this.brownButton.setBackgroundColor(activity.getColor(R.color.incolor));
        this.darkGreen.setClickable(false);
        this.darkGreen.setBackgroundColor(activity.getColor(R.color.incolor));
        this.yellow.setClickable(false);
        this.yellow.setBackgroundColor(activity.getColor(R.color.incolor));
        this.darkblue.setClickable(false);
        this.darkblue.setBackgroundColor(activity.getColor(R.color.incolor));
        // The level, score and lives buttons act as labels whose text UpdateAffichage rewrites.
        niveauButton.setClickable(false);
        scoreButton.setClickable(false);
        vieButton.setClickable(false);
    }

    /**
     * Two lives per level and a score of 0; Verrouillage starts true so the first
     * VerrouillageButton call locks.
     */
    private void initVariables() {
        Vie = 2;
        Score = 0;
        Verrouillage = true;
        PositionCombinaison = 0;
        startButton.setVisibility(View.VISIBLE);

        // Difficulty sets starting round length, points per round and maximum length: 1 gives 1, 1
        // and 7; 2 gives 3, 1.5 and 10; 3 gives 4, 2 and 12. Any other value leaves all three at
        // 0.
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
                Difficulter = 2;
                Max_enchainement_color = 12;
                break;
            default:
                break;
        }

        // One slot per colour of the longest round, so indexes 0 to Max_enchainement_color - 1 are
        // valid.
        TableauCombinaisonJoueur = new int[Max_enchainement_color];
        TableauCombinaisonSystem = new int[Max_enchainement_color];

        MpButton1 = MediaPlayer.create(activity, R.raw.son1);
        MpButton2 = MediaPlayer.create(activity, R.raw.son2);
        MpButton3 = MediaPlayer.create(activity, R.raw.son3);
        MpButton4 = MediaPlayer.create(activity, R.raw.son4);
    }

    /**
     * Shows the lit colour, then posts a reset to the base colour 400 ms later on the button's own
     * queue, giving one short flash per press or playback step.
     */
    private void ChangementCouleur(Button button, int couleurBase, int couleurAllumee){
        button.setBackgroundColor(couleurAllumee);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(couleurBase);
            }
        }, 400);
    }

    /**
     * Appends each value to its string resource; Score is a float, so it shows with a decimal,
     * e.g. 1.5.
     */
    private void UpdateAffichage(){
        niveauButton.setText(activity.getString(R.string.Lvl) + definitionPartie.getNiveau());
        scoreButton.setText(activity.getString(R.string.score) + Score);
        vieButton.setText(activity.getString(R.string.health) + Vie);
    }

    /**
     * Called at setup (lock), when playback ends (unlock) and at the start of each check (lock),
     * which keeps the toggle in step; an extra call anywhere would invert the lock state.
     */
    private void VerrouillageButton(){
        if(Verrouillage){
            blueButton.setClickable(false);
            redButton.setClickable(false);
            orangeButton.setClickable(false);
            greenButton.setClickable(false);
            Verrouillage = false;
        } else {
            blueButton.setClickable(true);
            redButton.setClickable(true);
            orangeButton.setClickable(true);
            greenButton.setClickable(true);
            Verrouillage = true;
        }
    }

    /**
     * Flash and sound for one colour, shared by playback and the player's own taps.
     */
    private void ButtonBleu(){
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

    /**
     * Runs once the player has entered Avancement colours; it locks the buttons first so no tap
     * lands while the result shows or the next playback waits.
     */
    private void VerifCombinaison(){
        VerrouillageButton();
        Boolean bonneCombinaison = true;
        int i;

        // Compares only the first Avancement entries and stops at the first mismatch.
        for(i=0; bonneCombinaison && i< Avancement; i++){
            if (TableauCombinaisonJoueur[i] != TableauCombinaisonSystem[i]){
                bonneCombinaison = false;
            }
        }

        // A fresh handler per check; onDestroy clears pending replays from the latest one.
        handler = new Handler();

        if (bonneCombinaison){
            // Success lengthens the round and adds Difficulter points; e.g. difficulty 2 plays
            // rounds of 3 to 10 colours, eight wins of 1.5 each, so a full level scores 12.0.
            Avancement++;
            PositionCombinaison = 0;
            Score += 1*Difficulter;
            UpdateAffichage();
            // Once Avancement passes the maximum (e.g. 8 > 7 on difficulty 1) the whole sequence
            // has been repeated; otherwise the longer prefix replays after 2 seconds.
            if(Avancement <= Max_enchainement_color){
                Toast.makeText(activity,activity.getString(R.string.good_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                }, 2000);
            } else {
                // Level up: the level counter and score go into the shared DefinitionPartie and
                // are saved through the activity before the dialog leads to level two.
                definitionPartie.setNiveau(definitionPartie.getNiveau()+1);
                definitionPartie.setScore(Score);
                activity.saveDefinitionPartie(definitionPartie);
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.LvlUp))
                        .setMessage(activity.getString(R.string.score) + Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToJeuFragmentLvl2();
                            }
                        })
                        .show();
            }
        } else {
            // A miss resets input and costs a life but keeps Avancement, so the same prefix
            // replays; with two lives the second miss ends the game.
            PositionCombinaison = 0;
            Vie--;
            UpdateAffichage();
            if(Vie>0) {
                Toast.makeText(activity,activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                }, 2000);
            } else {
                // On loss the score is shown but not saved.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.lose))
                        .setMessage(activity.getString(R.string.score) + Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToMenuFragment();
                            }
                        })
                        .show();
            }

        }
    }

    private void remplissageTableauCombinaison(int Couleur){
        // Keeps the write inside the array; when Max_enchainement_color is 0 no tap is recorded.
        if(PositionCombinaison < Max_enchainement_color) {
            TableauCombinaisonJoueur[PositionCombinaison] = Couleur;
            PositionCombinaison ++;
            // The check fires when the tap count equals the round length, e.g. the third tap in a
            // round of 3.
            if(PositionCombinaison == Avancement){
                VerifCombinaison();
            }
        }
    }

    private void setListeners() {
        // Each colour button flashes itself, then records its code; red 3, blue 1, green 4 and
        // orange 2 must match the cases in LectureCombinaison.
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonRouge();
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

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the first playback; hiding the start button means it can launch the level
                // only once.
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


    /**
     * Returns 1 to 4, one code per playable colour.
     */
    private int generateRandomNumber(){
        return RandomGenerator.nextInt(4)+1;
    }

    /**
     * The whole sequence is drawn once per level; each round replays a longer prefix of it, so
     * earlier colours stay the same.
     */
    private void generationCombinaison(){
        for(int i = 0; i< Max_enchainement_color; i++){
            TableauCombinaisonSystem[i] = generateRandomNumber();
        }
    }

    /**
     * Maps a stored code to its colour's flash and sound; any other code plays nothing.
     */
    private void LectureCombinaison(int postionCombinaison){
        switch (TableauCombinaisonSystem[postionCombinaison]){
            case 1: ButtonBleu();
                    break;
            case 2: ButtonOrange();
                    break;
            case 3: ButtonRouge();
                    break;
            case 4: ButtonVert();
                    break;
            default:
                break;
        }
    }

    private void AffichageCombinaison(int nombre_de_couleur){
        // One second per colour with a one-second interval, so a round of n colours gets about n
        // ticks, each playing the next sequence entry.
        timer = new CountDownTimer(nombre_de_couleur*1000, 1000) {

            int index = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                LectureCombinaison(index);
                index++;
            }
            @Override
            public void onFinish() {
                // The timer skips a last tick that comes late, so its colour plays here.
                if (index < nombre_de_couleur) LectureCombinaison(index);
                // Colour buttons unlock only once playback ends, so taps cannot be entered
                // mid-sequence.
                VerrouillageButton();
            }
        }.start();
    }

    /**
     * Same menu navigation as a lost game; nothing is saved on this path.
     */
    private void goBackToMenuFragment() {
        activity.goToMenuFragment();
    }
}
