/*
 * Serializable holder for one game's settings and progress: a difficulty code, a level number and
 * a score, each read and written through its own getter and setter pair.
 */
package fr.yo.benjaminlaverat.colormemory;

import java.io.Serializable;

public class DefinitionPartie implements Serializable {

    private int Difficulty;
    private int Niveau;
    private double Score;

    public int getDifficulty() {
        return Difficulty;
    }
    public void setDifficulty(int difficulty) {
        Difficulty = difficulty;
    }

    public int getNiveau() {
        return Niveau;
    }

    public void setNiveau(int niveau) {
        Niveau = niveau;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score= score;
    }
}
