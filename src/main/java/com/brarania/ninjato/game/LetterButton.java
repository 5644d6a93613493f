/*
 * Button that also carries a text label, returned by GetLetter.
 */
package com.brarania.ninjato.game;

public class LetterButton extends Button {
	private String letter = "";
	
	public LetterButton(String l) {
		super();
		letter = l;
	}
	
	public String GetLetter(){
		return letter;
	}
}
