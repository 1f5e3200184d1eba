/*
 * Shows a two-page pager of push notifications and keeps the two tab labels in step with the
 * current page. Once the activity exists, it requests the "PUSH" endpoint with no codes and parses
 * the XML reply. Plain items go into listaPush for the pager adapter. Coded items switch on
 * matching entries in the shared Controller.lista_aggiornamenti. On every pause, the codes of all
 * active entries are sent back through the same endpoint, so any change made while the screen was
 * open reaches the server. The pager gets its adapter only after parsing finishes.
 */
package it.ansa.www.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peldatra.libreria.caricamenti.Caricamento;
import com.peldatra.libreria.chiamate.ChiamataRestGet;
import com.peldatra.libreria.chiamate.OnCallListener;

import it.ansa.www.AnsaApplication;
import it.ansa.www.HomeActivity;
import it.ansa.www.R;
import it.ansa.www.adapters.NotifichePagerAdapter;
import it.ansa.www.oggetti.OggettoNotizia;
import it.ansa.www.utils.Controller;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NotificheFragment extends Fragment {

	/**
	 * Tab labels. Their background drawables are swapped so that the tab for the current page
	 * shows the "on" gradient.
	 */
	private TextView nuoveNotificheBtn,configuraBtn;
	
	private ViewPager pager;
	
	private ProgressBar prog;
	
	/**
	 * Rebuilt from scratch on each parse and handed to the pager adapter in onPostCall. It stays
	 * null until a parse gets past building the document.
	 */
	private LinkedList<OggettoNotizia> listaPush;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.notifiche_fragment, container,false);
		
		nuoveNotificheBtn = (TextView) root.findViewById(R.id.text_nuove_notifiche);
		configuraBtn = (TextView) root.findViewById(R.id.text_configura_notifiche);
		pager = (ViewPager) root.findViewById(R.id.pager);
		prog = (ProgressBar) root.findViewById(R.id.progress);
		
		// One analytics event is sent each time the view is created, not only the first time.
		AnsaApplication application = (AnsaApplication) getActivity().getApplication();
		Tracker  mTracker = application.getDefaultTracker();
		HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder("ACCESSO AREA", "NOTIFICHE");
		 mTracker.send(eb.build());
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Swipes and tab clicks both end here. Page 1 lights the second tab, and any other
		// position lights the first.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if(position==1){
					nuoveNotificheBtn.setBackgroundResource(R.drawable.gradient_notifiche_off);
					configuraBtn.setBackgroundResource(R.drawable.gradient_notifiche_on);
				}else{
					nuoveNotificheBtn.setBackgroundResource(R.drawable.gradient_notifiche_on);
					configuraBtn.setBackgroundResource(R.drawable.gradient_notifiche_off);
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		nuoveNotificheBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The smooth scroll fires onPageSelected, which then updates both tab backgrounds.
				pager.setCurrentItem(0, true);
				
			}
		});
		
		configuraBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1, true);
				
			}
		});
		
		// Runs after the listeners are attached, so the adapter set later by onPostCall already
		// has working tabs.
		chiamataGetNotifiche();
		
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		// Builds a "**"-separated list of active codes. With entries A (active), B (inactive) and
		// C (active), the loop gives "A**C**", and the trim below gives "A**C".
		String codes = "";
		for(int i=0;i<Controller.getInstance().lista_aggiornamenti.size();i++){
			if(Controller.getInstance().lista_aggiornamenti.get(i).isAttivo()){
				codes += Controller.getInstance().lista_aggiornamenti.get(i).getCode()+"**";
			}
		}
		
		if(codes.length()>0){
			// Drops the trailing "**" that the loop always appends after the last code.
			codes = codes.substring(0, codes.length()-2);
			
			chiamataAbilitaPush(codes);
		}else{
			// When no entry is active, the literal "Y" is sent in place of a code list.
			chiamataAbilitaPush("Y");
		}
	}
	
	
	private void chiamataGetNotifiche(){
		// A missing menu means the shared state was lost, so the app restarts and the request is
		// skipped.
		if(Controller.getInstance().lista_menu==null||Controller.getInstance().lista_menu.isEmpty()){
			((HomeActivity) getActivity()).restartApp();	
			return;
		}
		
		
		
		// This is the same template that chiamataAbilitaPush fills. Here TOKENVALUE gets the push
		// id and CODVALUE is left empty.
		String url = Controller.getInstance().mappa_urls.get("PUSH");
		url = url.replace("TOKENVALUE", Controller.getInstance().ID_PUSH);
		url = url.replace("CODVALUE", "");
		
		ChiamataRestGet chiamata = new ChiamataRestGet(getActivity(), url);
		
		chiamata.setOnCallListener(new OnCallListener() {
			
			@Override
			public boolean onCallDone(String response) {
				
				// Fills listaPush and the active flags before onPostCall reads them.
				parsaNotifiche(response);
				
				return false;
			}
			
			@Override
			public void onPostCall() {
				prog.setVisibility(View.GONE);
				// Builds the adapter from whatever listaPush holds after parsing.
				pager.setAdapter(new NotifichePagerAdapter(listaPush, getActivity()));
				
			}
			
			@Override
			public void onPreCall(Caricamento caricamento) {
				// Dismisses the library's loading dialog so that only the inline progress bar
				// shows.
				caricamento.dismiss();				
			}
			
			@Override
			public void onError() {
			}
		});
		
		chiamata.execute();
		
	}
	
	/**
	 * Reads every ITEM element. An item with attributes contributes its "code" attribute. Other
	 * items become OggettoNotizia, where the alert child maps to "title", the date child maps to
	 * "data_trasmissione", and other element children keep their own tag name as the key. Parse
	 * and I/O errors are printed and swallowed.
	 */
	private void parsaNotifiche(String resp){
		try {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities are resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder bd = factory.newDocumentBuilder();
			
			Document doc = bd.parse(new InputSource(new StringReader(resp)));
			NodeList  nl = doc.getElementsByTagName("ITEM");
			
			// A fresh list is made before the loop, so results from an earlier parse never mix in.
			listaPush = new LinkedList<OggettoNotizia>();
			
			LinkedList<String> listaAttive = new LinkedList<String>();
			
			for(int i=0;i<nl.getLength();i++){
				if(nl.item(i).getNodeType()==Node.TEXT_NODE){
					continue;
				}
				
				// items with attributes carry the code of an active subscription
				if(nl.item(i).hasAttributes()){
					String code = nl.item(i).getAttributes().getNamedItem("code").getNodeValue();
					listaAttive.add(code);
				}else{
			
						OggettoNotizia notizia = new OggettoNotizia();
						NodeList children = nl.item(i).getChildNodes();
						for(int tag_node=0;tag_node<children.getLength();tag_node++){
							
							// Name checks come before the text-node test. Text nodes are named
							// "#text", so they fall through to the skip below.
							if(children.item(tag_node).getNodeName().equalsIgnoreCase("alert")){
								notizia.put("title", children.item(tag_node).getTextContent());
								continue;
							}
							
							if(children.item(tag_node).getNodeName().equalsIgnoreCase("date")){
								notizia.put("data_trasmissione", children.item(tag_node).getTextContent());
								continue;
							}
							
							if(children.item(tag_node).getNodeType()==Node.TEXT_NODE){
								continue;
							}
							
							notizia.put(children.item(tag_node).getNodeName(), children.item(tag_node).getTextContent());
							
						}
						listaPush.add(notizia);
					
				}
				
			}
			
			// Each collected code switches on the first entry whose code matches it, ignoring
			// case. Entries not named in the reply are left as they were, not switched off.
			for(int i=0;i<listaAttive.size();i++){
				String code = listaAttive.get(i);
				
				for(int k=0;k<Controller.getInstance().lista_aggiornamenti.size();k++){
					if(Controller.getInstance().lista_aggiornamenti.get(k).getCode().equalsIgnoreCase(code)){
						Controller.getInstance().lista_aggiornamenti.get(k).setAttivo(true);
						break;
					}
				}
				
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends the given codes in CODVALUE with the same token. The callbacks do nothing except
	 * dismiss the loading dialog, so the reply is not read.
	 */
	private void chiamataAbilitaPush(String codes) {
		String url = Controller.getInstance().mappa_urls.get("PUSH");
		url = url.replace("TOKENVALUE", Controller.getInstance().ID_PUSH);
		url = url.replace("CODVALUE", codes);
		
		ChiamataRestGet chiamata = new ChiamataRestGet(getActivity(), url);
		
		chiamata.setOnCallListener(new OnCallListener() {
			
			@Override
			public boolean onCallDone(String response) {
				
				return false;
			}
			
			@Override
			public void onPostCall() {
				
				
			}
			
			@Override
			public void onPreCall(Caricamento caricamento) {
			caricamento.dismiss();				
			}
			
			@Override
			public void onError() {
				
			}
		});
		
		chiamata.execute();
		
		
	}
	
	
	
}
