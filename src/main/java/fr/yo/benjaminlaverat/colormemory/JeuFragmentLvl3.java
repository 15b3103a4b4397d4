/*
 * Runs one level of a colour-memory game: a random sequence of colour codes is drawn once, and
 * each round plays back its first Avancement entries as flashes and sounds before the player must
 * tap them in the same order. Taps are stored in TableauCombinaisonJoueur and checked as soon as
 * their count reaches the round length. A match lengthens the next round by one, and a miss costs
 * a life and replays the same round. The six active buttons are locked and unlocked by a shared
 * toggle, so its calls must stay paired. Finishing the sequence saves level and score and moves
 * on, while losing every life returns to the menu.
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

/**
 * Game state lives in fields shared by the click listeners, the playback timer and the delayed
 * replay runnables, which all run on the main thread.
 */
public class JeuFragmentLvl3 extends Fragment {

    /**
     * Length of the current round, meaning how many colours of the system sequence are played and
     * expected; it starts at 1, 3 or 4 by difficulty and grows by one per correct round.
     */
    int Avancement;
    /**
     * Points added to Score for each correct round.
     */
    float Difficulter;
    /**
     * Size of both sequence arrays; a round count above it ends the level.
     */
    int Max_enchainement_color;
    /**
     * Index where the next tap is stored; reset to 0 after every check.
     */
    int PositionCombinaison;
    float Score;
    int[] TableauCombinaisonJoueur;
    int[] TableauCombinaisonSystem;

    /**
     * Toggle read by VerrouillageButton: true means the next call locks the colour buttons, false
     * means it unlocks them.
     */
    boolean Verrouillage;
    /**
     * Lives left; it starts at 2, so one wrong round can be retried and the second ends the game.
     */
    int Vie;
    Random RandomGenerator = new Random();

    private MainActivity activity;
    private DefinitionPartie definitionPartie;

    public JeuFragmentLvl3() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a MainActivity host, which also holds the game definition read for
        // level, score and difficulty.
        activity = (MainActivity) getActivity();
        definitionPartie = activity.getDefinitionPartie();
        // Order matters: views must exist before initVariables touches startButton, and
        // initVariables must size the arrays before generationCombinaison fills them.
        initlayouts();
        initVariables();
        setListeners();
        generationCombinaison();
        UpdateAffichage();
        // Verrouillage is true after initVariables, so this first call locks the colour buttons
        // until the first playback ends.
        VerrouillageButton();
    }

    /**
     * Leaving the level stops its playback and any pending replay, then frees its sounds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both stay null until the first playback or check, hence the guards.
        if (timer != null) timer.cancel();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        MpButton1.release();
        MpButton2.release();
        MpButton3.release();
        MpButton4.release();
        MpButton5.release();
        MpButton6.release();
    }

    private Button blueButton;
    private Button redButton;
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
    private Button vieButton;
    private Button scoreButton;
    private MediaPlayer MpButton1;
    private MediaPlayer MpButton2;
    private MediaPlayer MpButton3;
    private MediaPlayer MpButton4;
    private MediaPlayer MpButton5;
    private MediaPlayer MpButton6;
    private CountDownTimer timer;
    private Handler handler;

    //Récuperation + Initialisation layout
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
        //ACTIVER/DESACTIVER LES BOUTONS
        brownButton.setClickable(false);
        // Four of the ten colour buttons are greyed and never clickable, since generated codes and
        // listeners cover only six colours.
        brownButton.setBackgroundColor(activity.getColor(R.color.incolor));
        darkGreen.setClickable(false);
        darkGreen.setBackgroundColor(activity.getColor(R.color.incolor));
        yellow.setClickable(false);
        yellow.setBackgroundColor(activity.getColor(R.color.incolor));
        darkblue.setClickable(false);
        darkblue.setBackgroundColor(activity.getColor(R.color.incolor));
        // Level, score and lives buttons serve only as labels.
        niveauButton.setClickable(false);
        scoreButton.setClickable(false);
        vieButton.setClickable(false);

    }


    //Initialisation Variables
    private void initVariables() {
        Vie = 2;
        // Score carries over the total stored in the game definition rather than starting at zero.
        Score = (float) definitionPartie.getScore();
        Verrouillage = true;
        PositionCombinaison = 0;
        startButton.setVisibility(View.VISIBLE); //Apparition du bouton pour initialisation de la première combinaison
        // Difficulty sets the first round length, points per round and sequence length; for
        // example difficulty 2 plays rounds of 3 to 10 colours, 8 rounds at 1.5 points, adding 12.
        // Any other value leaves all three fields at zero and both arrays empty.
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
        }

        //Création Tableau Combinaison

        TableauCombinaisonJoueur = new int[Max_enchainement_color];
        TableauCombinaisonSystem = new int[Max_enchainement_color];

        //Définition des sons
        MpButton1 = MediaPlayer.create(activity, R.raw.son1);
        // Sound mapping follows the Button methods below: MpButton1 blue, 2 red, 3 green, 4
        // orange, 5 violet, 6 pink.
        MpButton2 = MediaPlayer.create(activity, R.raw.son2);
        MpButton3 = MediaPlayer.create(activity, R.raw.son3);
        MpButton4 = MediaPlayer.create(activity, R.raw.son4);
        MpButton5 = MediaPlayer.create(activity, R.raw.son5);
        MpButton6 = MediaPlayer.create(activity, R.raw.son6);
    }


    //Changement de couleur lors du clic bouton**
    private void ChangementCouleur(final Button button, final int couleurBase, final int Couleuron) {
        // Shows the lit colour, then restores the base colour 400 ms later through the button's
        // own queue; each call posts its own restore, so rapid taps still end on the base colour.
        button.setBackgroundColor(Couleuron);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(couleurBase);
            }
        }, 400);
    }

    //Mise à jour de l'affichage niveau, score et vie
    private void UpdateAffichage() {
        niveauButton.setText(activity.getString(R.string.Lvl) + definitionPartie.getNiveau());
        // Score is a float, so it prints with a decimal part, such as 1.5.
        scoreButton.setText(activity.getString(R.string.score) + Score);
        vieButton.setText(activity.getString(R.string.health) + Vie);
    }

    //Blocage / déblocage des boutons
    private void VerrouillageButton() {
        if (Verrouillage) {
            blueButton.setClickable(false);
            redButton.setClickable(false);
            orangeButton.setClickable(false);
            greenButton.setClickable(false);
            purpleButton.setClickable(false);
            pinkButton.setClickable(false);
            Verrouillage = false;
        } else {

            blueButton.setClickable(true);
            redButton.setClickable(true);
            orangeButton.setClickable(true);
            greenButton.setClickable(true);
            purpleButton.setClickable(true);
            pinkButton.setClickable(true);
            Verrouillage = true;
        }
    }
//Activation Bouton

    private void ButtonBleu() {
        // The same method serves playback and player taps, so a tap gives the same flash and sound
        // as the sequence.
        ChangementCouleur(blueButton, activity.getColor(R.color.bleu_off), activity.getColor(R.color.bleu_on));
        MpButton1.start();

    }

    private void ButtonRouge() {
        ChangementCouleur(redButton, activity.getColor(R.color.rouge_off), activity.getColor(R.color.rouge_on));
        MpButton2.start();

    }

    private void ButtonVert() {
        ChangementCouleur(greenButton, activity.getColor(R.color.vert_off), activity.getColor(R.color.vert_on));
        MpButton3.start();

    }

    private void ButtonOrange() {
        ChangementCouleur(orangeButton, activity.getColor(R.color.orange_off), activity.getColor(R.color.orange_on));
        MpButton4.start();

    }

    private void ButtonViolet() {
        ChangementCouleur(purpleButton, activity.getColor(R.color.violet_off), activity.getColor(R.color.violet_on));
        MpButton5.start();

    }

    private void ButtonRose() {
        ChangementCouleur(pinkButton, activity.getColor(R.color.rose_off), activity.getColor(R.color.rose_on));
        MpButton6.start();

    }

    //Verification de la combinaison du joueur
    private void VerifCombinaison() {
        // Locks the buttons at once so no tap lands while the result shows or the next playback
        // runs; the matching unlock comes from the playback timer's onFinish.
        VerrouillageButton();//blocage des boutons
        Boolean Result = true;

        // Only the first Avancement entries are compared, stopping at the first mismatch; both
        // arrays hold codes 1 to 6.
        for (int i = 0; i < Avancement && Result; i++) {
            if (TableauCombinaisonJoueur[i] != TableauCombinaisonSystem[i]) {
                Result = false;
            } else {
                Result = true;
            }
        }
        // Kept in a field so onDestroy can drop a replay still pending.
        handler = new Handler(); //appel d'un handler
        if (Result) {//Si le joueur à tapé la bonne combinaison
            Avancement++;
            PositionCombinaison = 0; //mise a 0 pour remettre le tableau de la combi joueur a 0
            // Each correct round adds Difficulter, so difficulty 3 gains 2 points per round.
            Score = Score + (Difficulter * 1);//pondération score
            UpdateAffichage();//mise a jour de l'affichage vie, score et Level

            //Si le joueur n'as pas finis le level
            if (Avancement <= Max_enchainement_color) {
                Toast.makeText(activity,activity.getString(R.string.good_combi) , Toast.LENGTH_LONG).show(); //message de recompense
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Replays a prefix one colour longer of the same sequence, which is only
                        // generated once per fragment.
                        AffichageCombinaison(Avancement);
                    }
                }, 2000); //pause 2s entre chaque combinaison

            } else {
                //affichage LevelUp
                definitionPartie.setNiveau(definitionPartie.getNiveau() + 1);
                // Level and score are written and handed to saveDefinitionPartie before the dialog
                // appears, not when it is confirmed.
                definitionPartie.setScore(Score);
                activity.saveDefinitionPartie(definitionPartie);
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.LvlUp))
                        .setMessage(activity.getString(R.string.score) + Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToJeuFragmentLvl4();
                            }
                        }).show();
            }

        } else {//si le joueur se trompe de combinaison
            // Resetting the position discards the wrong attempt; Avancement is unchanged, so the
            // same round is replayed.
            PositionCombinaison = 0;
            Vie--;
            UpdateAffichage();
            if (Vie > 0) {
                //Nouvelle tentative sur la même combinaison
                Toast.makeText(activity, activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show(); //message d'erreur
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AffichageCombinaison(Avancement);
                    }
                }, 2000);

            } else {//partie perdue
                // No replay is posted here, so the colour buttons stay locked under the dialog.
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.lose))
                        .setMessage(activity.getString(R.string.score) + Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToMenuFragment();
                            }
                        }).show();
            }

        }
    }

    //Remplissage du tableau avec la combinaison créée par le jouer
    private void remplissageTableauCombinaison(int couleur) {
        // The bound keeps writes inside the array; during play the check fires first, when
        // PositionCombinaison reaches Avancement, which stays at most Max_enchainement_color.
        if (PositionCombinaison < Max_enchainement_color) {
            TableauCombinaisonJoueur[PositionCombinaison] = couleur; // Remplissage du tableau Combinaison jour
            PositionCombinaison++;
            // For example with Avancement 3, the third tap brings the position to 3 and triggers
            // the check.
            if (PositionCombinaison == Avancement) {
                VerifCombinaison();
            }
        }
    }

    private void setListeners() {
        // Each colour listener lights and sounds its button, then records its code; the codes
        // match LectureCombinaison: 1 blue, 2 orange, 3 red, 4 green, 5 violet, 6 pink.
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
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the first round; the buttons locked at creation unlock when this playback
                // ends.
                AffichageCombinaison(Avancement);
                startButton.setVisibility(View.GONE); //suppression du boutton start une fois la première combinaison lancée
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBackToMenuFragment();
            }
        });
    }

    //Génération de nombre aléatoire
    private int generateRandomNumber() {
        // nextInt(6) yields 0 to 5, so codes run 1 to 6, one per active colour button.
        return RandomGenerator.nextInt(6) + 1;
    }

    //Génération du tableau de combinaison
    private void generationCombinaison() {
        // Fills the whole sequence up front; later rounds read growing prefixes of it.
        for (int i = 0; i < Max_enchainement_color; i++) {
            TableauCombinaisonSystem[i] = generateRandomNumber();
        }
    }

    //Affichage de la combinaison generée par le système
    private void LectureCombinaison(int positionCombinaison) {
        // Only codes 1 to 6 reach here, as produced by generateRandomNumber, so one case always
        // matches.
        switch (TableauCombinaisonSystem[positionCombinaison]) {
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
        }
    }

    private void AffichageCombinaison(int nombreDeCouleurs) {
        // Runs for nombreDeCouleurs seconds, ticking every second. Each tick plays the next stored
        // note starting at index 0, so nombreDeCouleurs must not exceed the array length.
        timer = new CountDownTimer(nombreDeCouleurs * 1000, 1000) {
            // Index of the next colour to play, held per timer instance so each playback starts at
            // 0.
            int j = 0;

            public void onTick(long millisUntilFinished) {
                LectureCombinaison(j);
                j++;
            }

            public void onFinish() {
                // The timer skips a last tick that comes late, so its colour plays here.
                if (j < nombreDeCouleurs) LectureCombinaison(j);
                // Second toggle call of the round, unlocking the colour buttons for the player's
                // input.
                VerrouillageButton();
            }
        }.start();
    }

    /**
     * Returns to the menu without writing level or score.
     */
    private void goBackToMenuFragment(){
        activity.goToMenuFragment();
    }
}
