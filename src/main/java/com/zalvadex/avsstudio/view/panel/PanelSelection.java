package com.zalvadex.avsstudio.view.panel;

import java.awt.Point;

import javax.swing.JPanel;

/**
 * Pocatecni okno programu, kde uzivatel vybira, ktery program chce editovat.
 * Obsahuje seznam editacnich kanalu.
 * 
 */
public abstract class PanelSelection extends JPanel {

	private static final long serialVersionUID = 6034586758322335453L;

/**
 * Vykresli panelu znova po zmene kanalu, kdy treba se generuje kanal a chceme ukazat
 * novou hodnotu.
 */
	public void refresh() {
		
	}

/**
 * Vrati aktualni pozici posouvatka.
 * @return	Souradnice levy horni roh posouvatka.
 */
	public Point getScrollPosition() {
		return null;
	}

/**
 * Nastavi pozici posuvatka.
 * @param pos	Souradnice levy horni roh posouvatka.
 */
	public void setScrollPosition(Point pos) {		
	}


}
