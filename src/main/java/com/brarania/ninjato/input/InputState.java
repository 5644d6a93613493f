/*
 * Latest pointer snapshot in canvas units; the positions stay -1 until a touch arrives, and
 * touched is true while a finger is down or moving.
 */
package com.brarania.ninjato.input;

public class InputState {
  public int xPos = -1;
  public int yPos = -1;
  public boolean touched = false;
}
