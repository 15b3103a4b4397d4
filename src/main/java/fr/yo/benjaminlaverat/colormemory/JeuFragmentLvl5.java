/*
 * Runs one Simon-style memory level. A random sequence of colour codes 1 to 8 is drawn once, and
 * each round replays a longer prefix of it, flashing a button and playing its sound once per
 * second. The player then taps the same prefix back into a second array, and when as many taps as
 * the round length arrive, the two prefixes are compared. A match raises the round length and the
 * score, while a mismatch costs one of two lives and replays the same round. Passing the round of
 * full sequence length saves the next level and the score and opens level 6, and losing the last
 * life goes back to the menu. The colour buttons are locked while a sequence plays and unlocked
 * when it ends, through a single toggle whose calls must alternate.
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

public class JeuFragmentLvl5 extends Fragment
{

    /**
     * Colour codes the player has tapped this round, written from slot 0 by
     * remplissageTableauCombinaison; only the first Avancement slots are compared.
     */
    int[] TableauCombinaisonJoueur ;
    /**
     * The whole random sequence, drawn once per level; every round plays a prefix of this same
     * sequence, so a retry or the next round repeats the earlier colours.
     */
    int[] TableauCombinaisonSystem;
    /**
     * Length of both arrays and of the last round, set from the difficulty, e.g. 10 for difficulty
     * 2.
     */
    int  Max_enchainement_color;
    int    Vie;
    /**
     * Current round length: how many colours are played and how many taps are expected before the
     * check runs.
     */
    int Avancement;
    /**
     * Index of the next tap slot; reset to 0 after every check, whatever its result.
     */
    int    PositionCombinaison;
    /**
     * Points added for each passed round.
     */
    float  Difficulter;
    /**
     * Starts from the score stored in definitionPartie, so points carry over from the earlier
     * levels.
     */
    float Score;
    /**
     * Tells what the next VerrouillageButton call does: true locks the colour buttons, false
     * unlocks them; each call flips it.
     */
    boolean Verrouillage;


    Random RandomGenerator = new Random();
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
    private Button niveauButton;
    private Button vieButton;
    private Button scoreButton;
    private Button backButton;
    private Button startButton;
    private MainActivity activity;
    private DefinitionPartie definitionPartie;
    private MediaPlayer MpButton1;
    private MediaPlayer MpButton2;
    private MediaPlayer MpButton3;
    private MediaPlayer MpButton4;
    private MediaPlayer MpButton5;
    private MediaPlayer MpButton6;
    private MediaPlayer MpButton7;
    private MediaPlayer MpButton8;
    /**
     * Holds the latest playback timer so onDestroy can cancel it; each playback replaces it.
     */
    private CountDownTimer timer;
    /**
     * Recreated on each check; holds the delayed replay so onDestroy can drop it.
     */
    private Handler handler;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.jeu_lvl_1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // activity must be set first: initlayouts reads colours from it and initVariables creates
        // the sound players with it.
        this.activity = (MainActivity) this.getActivity();
        this.definitionPartie = this.activity.getDefinitionPartie();
        this.initlayouts();
        // Sizes both arrays, so it must run before generationCombinaison fills them.
        this.initVariables();
        this.setListeners();
        this.generationCombinaison();
        this.UpdateAffichage();
        // initVariables set Verrouillage to true, so this call locks the colour buttons until the
        // first playback, started by the start button, ends and unlocks them.
        this.VerrouillageButton();

    }

    /**
     * Leaving the level stops its playback and any pending replay, then frees its sounds.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The timer is cancelled before the players are released, since a pending tick would start
        // a released player.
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
    }

    private void initlayouts()
    {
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
        // Yellow and dark blue get no listener and no code from generateRandomNumber, so they are
        // greyed out and disabled and the level plays with eight colours.
        yellow.setClickable(false);
        yellow.setBackgroundColor(activity.getColor(R.color.incolor));
        darkblue.setClickable(false);
        darkblue.setBackgroundColor(activity.getColor(R.color.incolor));
        // The level, score and lives buttons serve only as labels rewritten by UpdateAffichage.
        niveauButton.setClickable(false);
        scoreButton.setClickable(false);
        vieButton.setClickable(false);
    }

    private void initVariables()
    {
        this.Vie = 2;
        this.Score = (float) definitionPartie.getScore();
        this.Verrouillage = true;
        this.PositionCombinaison = 0;
        this.startButton.setVisibility(View.VISIBLE);
        // Each difficulty sets the first round length, the points per round and the last round
        // length; with difficulty 2 the rounds run from 3 to 10 colours, 8 rounds at 1.5 points,
        // 12 points in all.
        switch(this.definitionPartie.getDifficulty())
        {
            case 1:
                this.Avancement =1;
                this.Difficulter =1;
                this.Max_enchainement_color = 7;
                break;

            case 2:
                this.Avancement =3;
                this.Difficulter =1.5f;
                this.Max_enchainement_color = 10;
                break;

            case 3:
                this.Avancement =4;
                this.Difficulter =2;
                this.Max_enchainement_color = 12;
                break;
        }
        this.TableauCombinaisonJoueur = new int[this.Max_enchainement_color];
        this.TableauCombinaisonSystem = new int[this.Max_enchainement_color];

        // One player per colour; the ButtonX methods start them and onDestroy releases them.
        MpButton1 = MediaPlayer.create(activity,R.raw.son1);
        MpButton2 = MediaPlayer.create(activity,R.raw.son2);
        MpButton3 = MediaPlayer.create(activity,R.raw.son3);
        MpButton4 = MediaPlayer.create(activity,R.raw.son4);
        MpButton5 = MediaPlayer.create(activity,R.raw.son5);
        MpButton6 = MediaPlayer.create(activity,R.raw.son6);
        MpButton7 = MediaPlayer.create(activity,R.raw.son7);
        MpButton8 = MediaPlayer.create(activity,R.raw.son8);

    }
    /**
     * Lights the button in its active colour and restores the base colour 400 ms later on the
     * button's own queue, so each flash ends before the next played colour one second later.
     */
    private void ChangementCouleur(final Button bouton,final int couleurBase,int couleurActive)
    {
        bouton.setBackgroundColor(couleurActive);
        bouton.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                bouton.setBackgroundColor(couleurBase);
            }
        },400);


    }
    /**
     * Score is a float, so its label shows a decimal part, e.g. 4.5 after three rounds at 1.5.
     */
    private void UpdateAffichage()
    {
        this.niveauButton.setText(this.activity.getString(R.string.Lvl)+ this.definitionPartie.getNiveau());
        this.scoreButton.setText(this.activity.getString(R.string.score)+ this.Score);
        this.vieButton.setText(this.activity.getString(R.string.health)+ this.Vie);
    }
    /**
     * Toggles rather than setting a state: the calls in onActivityCreated, in the playback's
     * onFinish and in VerifCombinaison alternate lock, unlock, lock, and an extra or missing call
     * would leave the buttons open during playback or closed during input.
     */
    private void VerrouillageButton()
    {
        if(Verrouillage)
        {
            this.blueButton.setClickable(false);
            this.redButton.setClickable(false);
            this.orangeButton.setClickable(false);
            this.greenButton.setClickable(false);
            this.purpleButton.setClickable(false);
            this.pinkButton.setClickable(false);
            this.brownButton.setClickable(false);
            this.darkGreen.setClickable(false);
            Verrouillage =false;
        }
        else
            {
                this.blueButton.setClickable(true);
                this.redButton.setClickable(true);
                this.orangeButton.setClickable(true);
                this.greenButton.setClickable(true);
                this.purpleButton.setClickable(true);
                this.pinkButton.setClickable(true);
                this.brownButton.setClickable(true);
                this.darkGreen.setClickable(true);
                Verrouillage =true;
            }
    }
    /**
     * Flashes blue and plays its sound; used for both a player tap and playback, so both look and
     * sound the same, and the other ButtonX methods do the same for their colour.
     */
    private void ButtonBleu()
    {
        this.ChangementCouleur(this.blueButton, activity.getColor(R.color.bleu_off), activity.getColor(R.color.bleu_on));
        MpButton1.start();

    }
    private void ButtonRouge()
    {
        this.ChangementCouleur(this.redButton, activity.getColor(R.color.rouge_off), activity.getColor(R.color.rouge_on));
        MpButton2.start();

    }
    private void ButtonVert()
    {
        this.ChangementCouleur(this.greenButton, activity.getColor(R.color.vert_off), activity.getColor(R.color.vert_on));
        MpButton3.start();

    }
    private void ButtonOrange()
    {
        this.ChangementCouleur(this.orangeButton, activity.getColor(R.color.orange_off), activity.getColor(R.color.orange_on));
        MpButton4.start();

    }
    private void ButtonViolet()
    {
        this.ChangementCouleur(this.purpleButton, activity.getColor(R.color.violet_off), activity.getColor(R.color.violet_on));
        MpButton5.start();

    }
    private void ButtonRose()
    {
        this.ChangementCouleur(this.pinkButton, activity.getColor(R.color.rose_off), activity.getColor(R.color.rose_on));
        MpButton6.start();

    }
    private void ButtonMarron()
    {
        this.ChangementCouleur(this.brownButton, activity.getColor(R.color.marron_off), activity.getColor(R.color.marron_on));
        MpButton7.start();

    }
    private void ButtonVertFonce()
    {
        this.ChangementCouleur(this.darkGreen, activity.getColor(R.color.vertFonce_off), activity.getColor(R.color.vertFonce_on));
        MpButton8.start();

    }

    /**
     * Locks the colour buttons first so no tap lands while the result shows or the round replays;
     * the next playback's onFinish unlocks them.
     */
    private void VerifCombinaison()
    {
        this.VerrouillageButton();
        Boolean Combinaison_true = true;
        int i  = 0;

        // Compares the first Avancement codes and stops at the first mismatch; e.g. with
        // Avancement 3, system 4,1,1 and taps 4,2,1, i stops at 1 and the round fails.
        while(Combinaison_true && i < this. Avancement )
        {
            if(this.TableauCombinaisonJoueur[i] == this.TableauCombinaisonSystem[i])
            {
                i++;

            }
            else
            {
                Combinaison_true =false;
            }

        }
        handler = new Handler();
        if(Combinaison_true)
        {
            // The sequence grows by one, and taps start again from slot 0.
            this.Avancement++;
            this.PositionCombinaison = 0;
            this.Score =this.Score + 1 *this.Difficulter;
            this.UpdateAffichage();
            // While the grown length still fits in the sequence, the longer prefix plays after 2
            // seconds; e.g. with a maximum of 7, passing the 7-colour round makes Avancement 8 and
            // ends the level.
            if(  this.Avancement <=   this.Max_enchainement_color )
            {
                Toast.makeText(activity,this.activity.getString(R.string.good_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        AffichageCombinaison( Avancement) ;
                    }
                }, 2000);
            }
            else
            {
                // Level and score are stored and saved before the dialog is shown, and only its OK
                // button moves to level 6.
                this.definitionPartie.setNiveau(this.definitionPartie.getNiveau() + 1);
                this.definitionPartie.setScore(this.Score);
                activity.saveDefinitionPartie(this.definitionPartie);
                new AlertDialog.Builder(this.activity)
                        .setTitle(this.activity.getString(R.string.LvlUp))
                        .setMessage(this.activity.getString(R.string.score)+this.Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                activity.goToJeuFragmentLvl6();

                            }
                        }).show();

            }

        }
        else
        {
            // A failure keeps Avancement, so the same prefix of the same sequence is replayed;
            // with two lives the second failure ends the game.
            this.PositionCombinaison = 0;
            this.Vie--;
            this.UpdateAffichage();
            if(this.Vie > 0 )
            {
                Toast.makeText(activity,this.activity.getString(R.string.bad_combi), Toast.LENGTH_LONG).show();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        AffichageCombinaison( Avancement) ;
                    }
                }, 2000);

            }
            else
            {
                // Here the score is only shown, not written back to definitionPartie.
                new AlertDialog.Builder(this.activity)
                        .setTitle(this.activity.getString(R.string.lose))
                        .setMessage(this.activity.getString(R.string.score)+this.Score)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.goToMenuFragment();

                            }
                        }).show();
            }


        }
    }

    /**
     * Stores one tap; the bound check keeps the write inside the array, and reaching Avancement
     * taps runs the check, which resets PositionCombinaison.
     */
    private void remplissageTableauCombinaison(int couleur)
    {
        if( this.PositionCombinaison < this.Max_enchainement_color )
        {
            this.TableauCombinaisonJoueur[this.PositionCombinaison ] = couleur;
            this.PositionCombinaison++;

            if(this.PositionCombinaison == this.Avancement)
            {
                this.VerifCombinaison();
            }

        }
    }

    /**
     * Each colour button flashes itself and records its code, and the codes must match
     * LectureCombinaison's switch: blue 1, orange 2, red 3, green 4, violet 5, pink 6, brown 7,
     * dark green 8.
     */
    private void setListeners()
    {
        this.redButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonRouge();
                remplissageTableauCombinaison(3);

            }
        });

        this.blueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonBleu();
                remplissageTableauCombinaison(1);
            }
        });

        this.greenButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonVert();
                remplissageTableauCombinaison(4);
            }
        });

        this.orangeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonOrange();
                remplissageTableauCombinaison(2);
            }
        });

        this.purpleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonViolet();
                remplissageTableauCombinaison(5);
            }
        });

        this.pinkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonRose();
                remplissageTableauCombinaison(6);
            }
        });

        this.brownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonMarron();
                remplissageTableauCombinaison(7);
            }
        });

        this.darkGreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ButtonVertFonce();
                remplissageTableauCombinaison(8);
            }
        });

        this.startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the first playback; hiding the button keeps it from starting a second
                // playback, which would flip the lock once more.
                AffichageCombinaison(Avancement);
                startButton.setVisibility(View.GONE);
            }
        });

        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBackToMenuFragment();
            }
        });
    }

    private void goBackToMenuFragment()
    {
        this.activity.goToMenuFragment();
    }

    private int generateRandomNumber()
    {
        // nextInt(8) returns 0 to 7, so codes run from 1 to 8, one for each colour handled in
        // LectureCombinaison.
        return this.RandomGenerator.nextInt(8)+1;
    }

    /**
     * Fills the whole sequence once; rounds only read longer prefixes of it.
     */
    private void generationCombinaison()
    {
        int i = 0;
        while(i < this.Max_enchainement_color)
        {
           this.TableauCombinaisonSystem[i] = this.generateRandomNumber();
           i++;
        }
    }
    /**
     * Plays the first Longueur codes one second apart, over a total of Longueur seconds; i counts
     * the colours played so far and is the index of the next one.
     */
    private void AffichageCombinaison(int Longueur)
    {
        timer = new CountDownTimer( Longueur * 1000, 1000)
        {

            int i = 0;
            public void onTick(long millisUntilFinished)
            {

                LectureCombinaison(i);
                i = i + 1;

            }

            public void onFinish()
            {
                // The timer skips a last tick that comes late, so its colour plays here.
                if (i < Longueur) LectureCombinaison(i);
                // Playback is over, so this call unlocks the colour buttons for input.
                VerrouillageButton();
            }



        }.start();
    }
    /**
     * Maps a code to the flash and sound of its button; these codes match those the listeners
     * record, so a correct tap stores the same number that was played.
     */
    private void LectureCombinaison(int i)
    {
        switch(this.TableauCombinaisonSystem[i])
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
            case 6:
                ButtonRose();
                break;
            case 7:
                ButtonMarron();
                break;
            case 8:
                ButtonVertFonce();
                break;
        }

    }
}
