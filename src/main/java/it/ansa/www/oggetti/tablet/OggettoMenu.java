package it.ansa.www.oggetti.tablet;

import java.util.LinkedList;

/**
 * A group of the side menu: a category, a named entry (home, Abbonamento...) or a divider, with its
 * submenus, possibly none.
 */
public class OggettoMenu extends OggettoVoceMenu {

	private final LinkedList<OggettoSottoMenu> listaSottoMenu = new LinkedList<OggettoSottoMenu>();
	private boolean expanded = false;

	public String getNome() {
		return get("name") == null ? "" : get("name");
	}

	public LinkedList<OggettoSottoMenu> getListaSottoMenu() {
		return listaSottoMenu;
	}

	public boolean isDivider() {
		return "true".equalsIgnoreCase(get("divider"));
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
