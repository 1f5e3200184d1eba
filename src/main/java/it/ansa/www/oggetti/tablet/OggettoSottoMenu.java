package it.ansa.www.oggetti.tablet;

/**
 * A submenu of a side-menu group.
 */
public class OggettoSottoMenu extends OggettoVoceMenu {
}
