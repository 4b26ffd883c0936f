/*
 * Splash screen that decides, from a boolean kept in shared preferences, whether the dictionary
 * databases must be built, shows progress while it waits, then opens Activity_Parametres and
 * closes itself. onCreate reads the flag and starts a worker thread. On later launches that thread
 * only fills the bar for about two seconds. On first launch it runs BddInitialisation while a
 * second thread advances the bar until bDone is set. The preference is switched to false only
 * after all four databases are created, so a failed build is tried again on the next launch. The
 * isSleeping flag, set by the worker, decides whether the back key closes the screen.
 */
package mlu.smarteez.yoozkeyboard;

import DataBase.BDD_Elements;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

//  ----------------------------------------------------------------------
//																		
//   Application : Yooz Keyboard
//   Class : Activity_Main.java
//   Description : Activité d'ouverture
//
//   ----------------------------------------------------------------------
public class Activity_Main extends Activity {

	/**
	 * Taken from EasyTracker in onCreate and used only for the two start-up events sent there.
	 */
	private Tracker tracker;
	private BDD_Elements elementBdd_FR;			// Table des dictionnaires français
	private BDD_Elements elementBdd_EN;			// Table des dictionnaires anglais
	private BDD_Elements elementBdd_AR;			// Table des dictionnaires arabe
	private BDD_Elements elementBdd_AM;			// Table des dictionnaires amazighe
	private TextView tInfos;

	private ProgressBar mProgressBar; 
	/**
	 * Copy of the "BddEmpty" preference read in onCreate; it is true on a first launch because
	 * true is the default passed when the key has never been written.
	 */
	private boolean isBddEmpty = true;
	/**
	 * True while the worker thread is filling the progress bar; it is written on the worker thread
	 * and read on the UI thread by onKeyDown to decide whether back closes the screen.
	 */
	private boolean isSleeping;
	/**
	 * Set by the worker once BddInitialisation returns, which makes the helper animation thread
	 * leave its loop at its next check.
	 */
	private Boolean bDone = false;
	boolean mBroadcastIsRegistered;

	private SharedPreferences preferences;

	// -------------------------------------------------------------------------
	// Fonctions surchargées (Android)
	// -------------------------------------------------------------------------

	// ---------------------------------------------------------------------
	// onCreate
	// ---------------------------------------------------------------------
	//
	// Cette fonction initialise l'activité 
	//
	// -----------------------------------------------------------------------	
	@Override
	public void onCreate(Bundle savedInstanceState){

		//...............................................................................
		//	Appel de la méthode de base
		//...............................................................................
		super.onCreate(savedInstanceState);

		//...............................................................................
		//	Affichage de l'écran
		//...............................................................................
		setContentView(R.layout.layout_main_activity);

		//...............................................................................
		//	Init Google Analytics
		//...............................................................................
		EasyTracker.getInstance().setContext(Activity_Main.this.getApplicationContext());
		tracker = EasyTracker.getTracker();
		tracker.sendEvent("Application", "Ecran", "Splash Screen", null);
		// The version label sent here is the same text written at the top of the mentions page.
		tracker.sendEvent("Application", "Executions", "V1.0.2", null);

		//...............................................................................
		//	Dessin de la progressBar
		//...............................................................................
		float rImage[] = {0,0,0,0,0,0,0,0};
		// All eight corner radii are zero, so the filled part of the bar is a plain rectangle.
		RoundRectShape rrs = new RoundRectShape(rImage, null, null);
		ShapeDrawable pgDrawable = new ShapeDrawable(rrs);
		pgDrawable.getPaint().setColor(Color.parseColor("#0082cb"));
		// Clipping horizontally from the left makes the shape reveal from left to right as the
		// ProgressBar raises the drawable's level with its progress.
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,ClipDrawable.HORIZONTAL);

		mProgressBar = findViewById(R.id.progressbar);
		mProgressBar.setProgressDrawable(progress);

		tInfos = findViewById(R.id.infos);

		//...............................................................................
		//	Lecture de préférences
		//...............................................................................
		isBddEmpty = getBooleanPreferences("BddEmpty", true);		
		Log.i("YOOZ", "isBddEmpty : "+isBddEmpty);

		//...............................................................................
		//	Thread
		//...............................................................................
		// Thread principal
		Thread timerThread = new Thread(){

			@Override
			public void run(){

				// Si pas première utilisation, on fait joli avec cette progressBar
				if (isBddEmpty == false) {

					// Later launches do no database work: the bar fills in 101 steps of 20 ms,
					// about two seconds, purely as a pause before leaving the splash.
					isSleeping = true;
					// Le texte de la vue ne se change que sur le fil de l'écran
					Activity_Main.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Posted to the UI thread because a TextView may only be changed from
							// the thread that created it.
							tInfos.setText(getString(R.string.loading));
						}
					});
					for (int i=0; i <= 100; i++) {
						try {
							sleep (20);
						} catch (InterruptedException e) { e.printStackTrace();}
						// i + 1 runs from 1 to 101; the last value is above 100 and ProgressBar
						// clamps it to its maximum.
						mProgressBar.setProgress(i + 1);
					}
					isSleeping = false;
				}

				// Ou si première utilisation petite info et création de la BDD
				else {

					// First launch: the databases are built on this worker thread, away from the
					// UI thread, while a second thread animates the bar.
					isSleeping = true;
					// Le texte de la vue ne se change que sur le fil de l'écran
					Activity_Main.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tInfos.setText(getString(R.string.dictionaries));
						}
					});

					// Avancement de la progressBar pendant la création de la BDD
					new Thread(){
						@Override
						public void run(){
							// At most 101 steps of 100 ms, about ten seconds. If the build takes
							// longer, the bar stops near full and waits. If the build is faster,
							// bDone cuts the loop short.
							for (int i=0; i <= 100; i++) {
								if (bDone == true) {break;}
								mProgressBar.setProgress(i + 1);
								try {
									sleep (100);
								} catch (InterruptedException e) {e.printStackTrace();}
							}
						}
					}.start();

					// Runs synchronously on this worker thread; exceptions and errors are caught
					// and logged inside, so a failed build still leads on to the next screen.
					BddInitialisation();
					bDone = true;
					// Forces the bar to full, because the helper thread may have stopped before
					// reaching the end.
					mProgressBar.setProgress(100);
					isSleeping = false;
				}

				//...............................................................................
				//	Appel activité suivante
				//...............................................................................
				Activity_Main.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Starting the next activity and then finishing this one removes the
						// splash from the back stack, so pressing back on the next screen does not
						// come back here.
						startActivity(new Intent(Activity_Main.this, Activity_Parametres.class));
						finish();
					}
				});
			}
		}; timerThread.start();
	}

	// ---------------------------------------------------------------------
	// BddInitialisation
	// ---------------------------------------------------------------------
	//
	// Cette fonction créée et initialise les bases de données 
	//
	// -----------------------------------------------------------------------
	private void BddInitialisation(){

		//...............................................................................
		//	Suppression de la bdd si elle existe
		//...............................................................................
		deleteDatabase("french.db");		
		// Deleting all four files first means a build that failed part way on an earlier launch
		// starts again from nothing; deleteDatabase just returns false when a file does not exist.
		deleteDatabase("english.db");
		deleteDatabase("arabe.db");
		deleteDatabase("amazighe.db");
		
		try {

			// French
			elementBdd_FR = new BDD_Elements(Activity_Main.this, "french.db");
			// Each BDD_Elements gets the activity as context and its own file name, then
			// createDatabase is called. A throw from any of them skips the remaining databases and
			// the preference update.
			elementBdd_FR.createDatabase();

			// English
			elementBdd_EN = new BDD_Elements(Activity_Main.this, "english.db");
			elementBdd_EN.createDatabase();

			// Arabic
			elementBdd_AR = new BDD_Elements(Activity_Main.this, "arabe.db");
			elementBdd_AR.createDatabase();
			
			// Amazighe 
			elementBdd_AM = new BDD_Elements(Activity_Main.this, "amazighe.db");
			elementBdd_AM.createDatabase();
			
			// Reached only when all four databases were created without throwing; only then will
			// later launches skip the build.
			setBooleanPreferences("BddEmpty", false);
			
		} catch (Exception e) {
			Log.e("YOOZ", "BddInitialisation : "+e.toString());
		} catch (Error e){
			// Errors such as OutOfMemoryError are caught as well as exceptions, so they are logged
			// instead of ending the worker thread before it opens the next screen.
			Log.e("YOOZ", "BddInitialisation : "+e.toString());
		}
	}

	// ---------------------------------------------------------------------
	// onStart
	// ---------------------------------------------------------------------
	//
	// Cette fonction démarre le suivi Google Analytics de l'activité 
	//
	// -----------------------------------------------------------------------
	@Override
	protected void onStart() {
		// Starts EasyTracker's tracking of this activity; onStop pairs it with activityStop.
		EasyTracker.getInstance().activityStart(this); 
		super.onStart();
	}

	// ---------------------------------------------------------------------
	// onStop
	// ---------------------------------------------------------------------
	//
	// Cette fonction arrête le suivi Google Analytics de l'activité 
	//
	// -----------------------------------------------------------------------
	@Override
	protected void onStop() {
		EasyTracker.getInstance().activityStop(this);	       
		super.onStop();	       
	}

	// -------------------------------------------------------------------------
	// Acces preferences (Android)
	// -------------------------------------------------------------------------

	// ---------------------------------------------------------------------
	// setBooleanPreferences
	// ---------------------------------------------------------------------
	//
	// Cette fonction enregistre une préférence booléenne 
	//
	// -----------------------------------------------------------------------
	public void setBooleanPreferences(String sPreference, boolean bValue){

		// Both preference accessors open the same private "AppPreferences" file and store it in
		// the preferences field.
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putBoolean(sPreference, bValue); 
		// commit writes synchronously, so the flag is on disk before the worker thread goes on to
		// the next screen.
		prefEditor.commit();
	}

	// ---------------------------------------------------------------------
	// getBooleanPreferences
	// ---------------------------------------------------------------------
	//
	// Cette fonction lit une préférence booléenne 
	//
	// -----------------------------------------------------------------------
	public boolean getBooleanPreferences(String sPreference, boolean defValue){
		preferences = getSharedPreferences("AppPreferences", MODE_PRIVATE);
		// defValue comes back when the key has never been written, which is how a first launch is
		// detected.
		return preferences.getBoolean(sPreference, defValue);
	}  

	// -------------------------------------------------------------------------
	// KeyDown Events
	// -------------------------------------------------------------------------

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While isSleeping is true, this method returns false without finishing, so it does
			// not close the screen while the bar is filling.
			if (isSleeping) return false;
			else finish();
		}

		// Every other key, and back once loading is over, is reported as handled.
		return true;

	}
}
