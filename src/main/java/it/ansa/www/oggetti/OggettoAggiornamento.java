/*
 * Builds one row of a settings-style list for an update item. It holds a display name, a code, a
 * category and two flags. getView turns that state into a freshly inflated view. The category text
 * appears only on header rows, and the on/off notification icon follows the active flag. The
 * setters must run before getView, because the view is only a snapshot of the fields at inflation
 * time.
 */
package it.ansa.www.oggetti;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.ansa.www.R;

public class OggettoAggiornamento {

	private String name = "";
	private String code = "";
	private String categoria = "";
	private boolean isAttivo = false;
	private boolean isHeader = false;

	/**
	 * Inflates a new view on every call, with no parent. For non-header rows the category TextView
	 * is set to GONE, so it takes no space rather than showing an empty line. The icon is always
	 * set to one of the two drawables, so a reused layout never keeps a stale image.
	 */
	public View getView(Activity act) {

		LayoutInflater inflater = act.getLayoutInflater();
		View view = inflater.inflate(R.layout.header_aggiornamento_layout, null);
		TextView text_name = (TextView) view.findViewById(R.id.text_nome_aggiornamento);
		ImageView attiva = (ImageView) view.findViewById(R.id.image_attiva_aggiornamento);

		text_name.setText(getName());

		TextView text_categoria = (TextView) view.findViewById(R.id.text_categoria_aggiornamento);

		if (isHeader) {
			text_categoria.setText(getCategoria());
		} else {
			text_categoria.setVisibility(View.GONE);
		}

		if (isAttivo) {
			attiva.setImageResource(R.drawable.notifica_on);
		} else {
			attiva.setImageResource(R.drawable.notifica_off);
		}

		return view;
	}

	public String getName() {
	
	
		return name;
	}

	public void setName(String name) {
	
		this.name = name;
	}

	public String getCode() {
	
	
		return code;
	}

	public void setCode(String code) {
	
		this.code = code;
	}

	public boolean isAttivo() {
	
	
		return isAttivo;
	}

	public void setAttivo(boolean isAttivo) {
	
		this.isAttivo = isAttivo;
	}

	public String getCategoria() {

		return categoria;
	}

	public void setCategoria(String categoria) {

		this.categoria = categoria;
	}

	public boolean isHeader() {
	
	
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
	
		this.isHeader = isHeader;
	}
	
	public void click(){
		
	}

}
