/*
 * Carries one touch event's position in canvas units and its raw action code; -1 marks a field
 * that was never set.
 */
package com.brarania.ninjato.input;

public class InputEvent {
  public int xPos = -1;
  public int yPos = -1;
  public int action = -1;
}
