/*
 * Runs a three-page character creator in a ViewFlipper: pick a race, customize its look, then
 * enter a name and submit it to the server. The chosen race and the 1-based style and colour
 * indices are the shared state. The refresh methods rebuild the colour pickers and selector
 * visibility from that state, and the update methods turn it into drawable names for the preview
 * images. When the launching intent carries EXTRA_CHANGE_PERSO, the name page is never set up and
 * the customize "next" button sends a change request instead. Server replies arrive through
 * ResultHandler subclasses, and reply code 0 opens SplashScreen.
 */
package com.ixrelin.heroiclegends.views.init;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixrelin.heroiclegends.R;
import com.ixrelin.heroiclegends.anim.AnimUtil;
import com.ixrelin.heroiclegends.dto.CreateUserResponse;
import com.ixrelin.heroiclegends.dto.Response;
import com.ixrelin.heroiclegends.enums.Characters;
import com.ixrelin.heroiclegends.enums.HumanKind;
import com.ixrelin.heroiclegends.network.NetworkUtil;
import com.ixrelin.heroiclegends.network.ResultHandler;
import com.ixrelin.heroiclegends.util.DialogUtil;
import com.ixrelin.heroiclegends.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity letting user chooses his character prior to login
 */
public class CreateAccountActivity extends Activity implements OnClickListener {

	/**
	 * Child 0 is the race choice, 1 is customization and 2 is the name entry; updateProgressBar
	 * maps these same indices to progress images.
	 */
	private ViewFlipper viewFlipper;

	/**
	 * The smoke views must hold AnimationDrawables, because playSmoke casts their drawable to that
	 * type.
	 */
	private ImageView topProgress, smokeHuman, smokeSkeleton, smokeTroll;
	private Button btnTuto1;

	/* CHOOSE CHARAC */
	private Button pickHuman, pickSkeleton, pickTroll, chooseCharacNext;
	/**
	 * Race captions; updateSelection enables only the caption of the selected race.
	 */
	private ImageView humanText, skeletonText, trollText;

	/* CHOOSE NAME */
	private Button chooseNamePrevious;

	/**
	 * Set only by initChooseName, so it stays null when an existing character is being changed.
	 */
	private EditText etName;

	/* CUSTOMIZE CHARAC */

	private ViewGroup customHuman, customSkeleton, customTroll;
	/**
	 * In change mode "next" submits the change instead of moving to the name page.
	 */
	private Button customizeCharacPrevious, customizeCharacNext;

	/**
	 * Gender toggles, enabled by refreshStyleBoxes only for human skin style 1.
	 */
	private View ivSelectMan, ivSelectWoman;

	/**
	 * Containers that receive a freshly inflated colour-chip layout each time a refresh method
	 * runs.
	 */
	private ViewGroup hairContainer, skinContainer;

	private ImageView styleSelectorSkinPrevious, styleSelectorSkinNext;
	private TextView styleSelectorSkinText;

	private ImageView styleSelectorHairPrevious, styleSelectorHairNext;
	private TextView styleSelectorHairText;

	private ImageView styleSelectorEyesPrevious, styleSelectorEyesNext;
	private TextView styleSelectorEyesText;

	/**
	 * Upper bounds of the 1-based style indices, used by the selectors to wrap around and by the
	 * skin selectors to clamp the other indices when the body kind changes.
	 */
	private final int BOY_NUM_STYLE_HAIR = 5, MAN_NUM_STYLE_HAIR = 5, OLDMAN_NUM_STYLE_HAIR = 5, WOMAN_NUM_STYLE_HAIR = 4;
	private final int BOY_NUM_STYLE_HAIRCOLOR = 6, MAN_NUM_STYLE_HAIRCOLOR = 5, OLDMAN_NUM_STYLE_HAIRCOLOR = 1, WOMAN_NUM_STYLE_HAIRCOLOR = 6;
	private final int HUMAN_NUM_STYLE_SKIN = 4;
	private final int BOY_NUM_STYLE_EYE = 7, MAN_NUM_STYLE_EYE = 5, OLDMAN_NUM_STYLE_EYE = 5, WOMAN_NUM_STYLE_EYE = 4, SKELETON_NUM_STYLE_EYE = 6,
			TROLL_NUM_STYLE_HAIR = 3, TROLL_NUM_STYLE_EYE = 3, TROLL_NUM_STYLE_HAIRCOLOR = 6;

	/**
	 * Shared listeners that dispatch on view id; as inner classes they read and write the
	 * activity's selection fields directly.
	 */
	private ChooseCharacClickListener chooseCharacClickListener = new ChooseCharacClickListener();
	private CustomizeCharacClickListener customizeCharacClickListener = new CustomizeCharacClickListener();

	private ChooseNameClickListener chooseNameClickListener = new ChooseNameClickListener();

	/**
	 * Null until a race is picked. The refresh and update methods switch on it, so they must only
	 * run once a race is set; updateSelection keeps the "next" button hidden while it is null.
	 */
	private Characters mSelectedCharacter;
	/**
	 * Enabled only while the name has at least five characters.
	 */
	private View play;

	/* Style visé par l'utilisateur */

	// Gender
	private boolean isMan = true;
	// Skin style
	private int mSkinStyle;
	// Skin color
	private int mSkinColor;
	// Hair style
	private int mHairStyle;
	// Hair Color
	private int mHairColor;
	// Eye style
	private int mEyeStyle;
	// Eye color
	private int mEyeColor;

	/**
	 * Set from the launching intent; decides whether the customize "next" button calls changeUser
	 * or showNext.
	 */
	private boolean isPersoChanging = false;

	/**
	 * The views from initChooseCharac and initCustomize must be looked up before updateSelection
	 * runs, because it touches them. initChooseName runs only for a new character, and in change
	 * mode the name page is never reached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose);

		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		topProgress = (ImageView) findViewById(R.id.iv_choose_progress);
		btnTuto1 = (Button) findViewById(R.id.btn_tuto1);
		btnTuto1.setOnClickListener(this);

		initChooseCharac();
		initCustomize();

		// When changing a character the tutorial popup is hidden at once and the intro sound is
		// never started.
		if (getIntent() != null && getIntent().hasExtra("EXTRA_CHANGE_PERSO")) {
			// Changing character : hide tutorial
			findViewById(R.id.popuptuto1).setVisibility(View.GONE);
			isPersoChanging = true;
		} else {
			initChooseName();
			// New character
			SoundManager.playSound(getApplicationContext(), R.raw.gorion_intro_1);
			// Keeps the screen awake during the new-character flow.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

		// No race is selected yet, so this hides every customize preview and the race page's
		// "next" button.
		updateSelection();

	}

	/**
	 * Finishing here means any interruption discards the half-made character; the next launch
	 * starts again from the first page.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.stopCurrentSound();
		finish();
	}

	/**
	 * Initialize choose kind of breed screen
	 */
	private void initChooseCharac() {

		pickHuman = (Button) findViewById(R.id.btn_pickhuman);
		pickSkeleton = (Button) findViewById(R.id.btn_pickskeleton);
		pickTroll = (Button) findViewById(R.id.btn_picktroll);
		chooseCharacNext = (Button) findViewById(R.id.btn_choose_charac_next);

		// One listener handles all four buttons by id, including "next", which becomes visible
		// only after a race is chosen.
		pickHuman.setOnClickListener(chooseCharacClickListener);
		pickSkeleton.setOnClickListener(chooseCharacClickListener);
		pickTroll.setOnClickListener(chooseCharacClickListener);
		chooseCharacNext.setOnClickListener(chooseCharacClickListener);

		smokeHuman = (ImageView) findViewById(R.id.iv_smoke_human);
		smokeSkeleton = (ImageView) findViewById(R.id.iv_smoke_skeleton);
		smokeTroll = (ImageView) findViewById(R.id.iv_smoke_troll);

		humanText = (ImageView) findViewById(R.id.iv_humantext);
		skeletonText = (ImageView) findViewById(R.id.iv_skeletontext);
		trollText = (ImageView) findViewById(R.id.iv_trolltext);
	}

	/**
	 * Initialize 'customize' screen
	 */
	private void initCustomize() {

		customizeCharacPrevious = (Button) findViewById(R.id.btn_customize_previous);
		customizeCharacNext = (Button) findViewById(R.id.btn_customize_next);

		ivSelectMan = findViewById(R.id.iv_select_man);
		ivSelectWoman = findViewById(R.id.iv_select_woman);
		// Only the woman toggle is reset here; the man toggle keeps whatever state the layout
		// gives it.
		ivSelectWoman.setSelected(false);

		customHuman = (ViewGroup) findViewById(R.id.stub_human);
		customSkeleton = (ViewGroup) findViewById(R.id.stub_skeleton);
		customTroll = (ViewGroup) findViewById(R.id.stub_troll);

		customizeCharacPrevious.setOnClickListener(customizeCharacClickListener);
		customizeCharacNext.setOnClickListener(customizeCharacClickListener);
		ivSelectMan.setOnClickListener(customizeCharacClickListener);
		ivSelectWoman.setOnClickListener(customizeCharacClickListener);

		// Hair style selector
		ViewGroup hairStyleSelector = (ViewGroup) findViewById(R.id.hair_style_selector);
		hairContainer = (ViewGroup) findViewById(R.id.haircontainer);
		// Each selector reuses the ids previous, styletxt and next, so the lookups are scoped to
		// the selector's own group to reach the right copy.
		styleSelectorHairPrevious = (ImageView) hairStyleSelector.findViewById(R.id.previous);
		styleSelectorHairText = (TextView) hairStyleSelector.findViewById(R.id.styletxt);
		styleSelectorHairNext = (ImageView) hairStyleSelector.findViewById(R.id.next);

		// Skin style selector
		ViewGroup skinStyleSelector = (ViewGroup) findViewById(R.id.skin_style_selector);
		skinContainer = (ViewGroup) findViewById(R.id.skincontainer);
		styleSelectorSkinPrevious = (ImageView) skinStyleSelector.findViewById(R.id.previous);
		styleSelectorSkinText = (TextView) skinStyleSelector.findViewById(R.id.styletxt);
		styleSelectorSkinNext = (ImageView) skinStyleSelector.findViewById(R.id.next);

		// Eyes style selector
		ViewGroup eyesStyleSelector = (ViewGroup) findViewById(R.id.eyes_style_selector);
		styleSelectorEyesPrevious = (ImageView) eyesStyleSelector.findViewById(R.id.previous);
		styleSelectorEyesText = (TextView) eyesStyleSelector.findViewById(R.id.styletxt);
		styleSelectorEyesNext = (ImageView) eyesStyleSelector.findViewById(R.id.next);

		// Wraps forward, for example a man at hair style 5 of 5 goes back to 1. The hair colour is
		// not clamped here, and the hair drawable is rebuilt from the new style and the current
		// colour.
		styleSelectorHairNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int numStyles = getCurrentMaxStyleHair();
				if (mHairStyle == numStyles)
					mHairStyle = 1;
				else
					mHairStyle++;

				refreshStyleBoxes();
				refreshHairAvailableColors();
				updateHairSelection();
			}
		});
		// Wraps backward, so style 1 jumps to the race's maximum, for example 3 for a troll.
		styleSelectorHairPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				int numStyles = getCurrentMaxStyleHair();
				if (mHairStyle == 1)
					mHairStyle = numStyles;
				else
					mHairStyle--;
				refreshStyleBoxes();
				refreshHairAvailableColors();
				updateHairSelection();
			}
		});

		// Changing the skin style changes the body kind, so gender is reset to man (only style 1
		// offers a gender choice). The skin style wraps from 1 to 4, and any eye style, hair style
		// or hair colour beyond the new kind's limits is reset to 1. For example, eye style 6 on a
		// boy (7 styles) becomes 1 on a woman (4 styles).
		styleSelectorSkinPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				isMan = true;
				ivSelectMan.setSelected(true);
				ivSelectWoman.setSelected(false);
				if (mSkinStyle == 1)
					mSkinStyle = HUMAN_NUM_STYLE_SKIN;
				else
					mSkinStyle--;
				int maxEyeStyle = getCurrentMaxStyleEye();
				int maxHairStyle = getCurrentMaxStyleHair();
				int maxHairColorStyle = getCurrentMaxStyleHairColor();
				if (mEyeStyle > maxEyeStyle)
					mEyeStyle = 1;
				if (mHairStyle > maxHairStyle)
					mHairStyle = 1;
				if (mHairColor > maxHairColorStyle)
					mHairColor = 1;

				refreshStyleBoxes();
				refreshHairAvailableColors();
				refreshSkinAvailableColors();
				updateHairSelection();
				updateBodySelection();
				updateEyeSelection();
			}
		});
		// Same as the previous handler but wrapping from 4 to 1. For example, going from man (5
		// hair colours) to old man (1 colour) with hair colour 3 resets the colour to 1.
		styleSelectorSkinNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				isMan = true;
				ivSelectMan.setSelected(true);
				ivSelectWoman.setSelected(false);
				if (mSkinStyle == HUMAN_NUM_STYLE_SKIN)
					mSkinStyle = 1;
				else
					mSkinStyle++;

				int maxEyeStyle = getCurrentMaxStyleEye();
				int maxHairStyle = getCurrentMaxStyleHair();
				int maxHairColorStyle = getCurrentMaxStyleHairColor();
				if (mEyeStyle > maxEyeStyle)
					mEyeStyle = 1;
				if (mHairStyle > maxHairStyle)
					mHairStyle = 1;
				if (mHairColor > maxHairColorStyle)
					mHairColor = 1;

				refreshStyleBoxes();
				refreshHairAvailableColors();
				refreshSkinAvailableColors();
				updateHairSelection();
				updateBodySelection();
				updateEyeSelection();
			}

		});

		// Eye style wraps backward within the limit for the current race and kind, for example 1
		// goes to 6 for a skeleton.
		styleSelectorEyesPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				int numStyles = getCurrentMaxStyleEye();

				if (mEyeStyle == 1)
					mEyeStyle = numStyles;
				else
					mEyeStyle--;
				refreshStyleBoxes();
				updateEyeSelection();

			}
		});

		// Wraps forward; only the eye label and the eye image are redrawn, because no other
		// selection depends on the eye style.
		styleSelectorEyesNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				int numStyles = getCurrentMaxStyleEye();

				if (mEyeStyle == numStyles)
					mEyeStyle = 1;
				else
					mEyeStyle++;
				refreshStyleBoxes();
				updateEyeSelection();
			}
		});
	}

	/**
	 * Initialize 'choose name' screen
	 */
	private void initChooseName() {
		// Sets up the name page, which is reachable only in the new-character flow.
		chooseNamePrevious = (Button) findViewById(R.id.btn_choose_name_previous);
		play = findViewById(R.id.iv_play_now);
		etName = (EditText) findViewById(R.id.et_playername);

		chooseNamePrevious.setOnClickListener(chooseNameClickListener);
		etName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Takes s.length() > 4, so "abcd" keeps the play button disabled and "abcde"
				// enables it.
				play.setEnabled(s != null && s.length() > 4);

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});
		play.setOnClickListener(chooseNameClickListener);
	}

	/**
	 * The animations are set before the child changes, so the pages slide in from the left when
	 * going back.
	 */
	private void showPrevious() {
		viewFlipper.setInAnimation(AnimUtil.inFromLeftAnimation());
		viewFlipper.setOutAnimation(AnimUtil.outToRightAnimation());
		int currentPage = viewFlipper.getDisplayedChild();
		currentPage--;
		viewFlipper.setDisplayedChild(currentPage);
		scheduleUpdateProgress();
	}

	/**
	 * Mirror of showPrevious, sliding from the right; each page's "next" button calls this to move
	 * forward one page.
	 */
	private void showNext() {
		viewFlipper.setInAnimation(AnimUtil.inFromRightAnimation());
		viewFlipper.setOutAnimation(AnimUtil.outToLeftAnimation());
		int currentPage = viewFlipper.getDisplayedChild();
		currentPage++;
		viewFlipper.setDisplayedChild(currentPage);
		scheduleUpdateProgress();
	}

	/**
	 * Waits 200 ms on a one-shot Timer and then cancels it so its thread ends. The progress image
	 * is updated on the UI thread, since views may only be changed there.
	 */
	private void scheduleUpdateProgress() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {

					public void run() {
						updateProgressBar();
					}
				});
			}
		}, 200L);
	}

	/**
	 * Page indices other than 0, 1 and 2 leave the current progress image unchanged.
	 */
	private void updateProgressBar() {
		int currentPage = viewFlipper.getDisplayedChild();
		if (currentPage == 0) {
			topProgress.setImageResource(R.drawable.chch_progress_bar);
		} else if (currentPage == 1) {
			topProgress.setImageResource(R.drawable.chch_progress_bar2);
		} else if (currentPage == 2) {
			topProgress.setImageResource(R.drawable.chch_progress_bar3);
		}
	}

	/**
	 * All three race captions and previews are first reset to off, then only the selected race is
	 * switched on. Because initCurrentPersoCustom resets every index to 1, switching race discards
	 * any earlier customization.
	 */
	private void updateSelection() {
		humanText.setEnabled(false);
		skeletonText.setEnabled(false);
		trollText.setEnabled(false);

		customHuman.setVisibility(View.INVISIBLE);
		customSkeleton.setVisibility(View.INVISIBLE);
		customTroll.setVisibility(View.INVISIBLE);

		if (mSelectedCharacter != null) {
			switch (mSelectedCharacter) {
			case human:
				customHuman.setVisibility(View.VISIBLE);
				humanText.setEnabled(true);
				break;

			case skeleton:
				customSkeleton.setVisibility(View.VISIBLE);
				skeletonText.setEnabled(true);
				break;

			case troll:
				customTroll.setVisibility(View.VISIBLE);
				trollText.setEnabled(true);
				break;
			}
			initCurrentPersoCustom();
			chooseCharacNext.setVisibility(View.VISIBLE);
		} else {
			chooseCharacNext.setVisibility(View.GONE);
		}
	}

	/**
	 * Initialize style and colors available depending on the currently
	 * selected character
	 */
	private void initCurrentPersoCustom() {
		// Every index restarts at 1, the first style or colour, and gender restarts at man. The
		// refresh calls below depend on these values.
		mHairStyle = 1;
		mSkinStyle = 1;
		mEyeStyle = 1;

		mHairColor = 1;
		mSkinColor = 1;
		mEyeColor = 1;
		isMan = true;

		refreshStyleBoxes();

		// Skin colors
		refreshSkinAvailableColors();

		// Hair colors
		refreshHairAvailableColors();

		updateHairSelection();
		updateBodySelection();
		updateEyeSelection();
	}

	/**
	 * Refresh available skin colors
	 */
	private void refreshSkinAvailableColors() {
		// The container is emptied first so repeated calls never stack chip layouts. Human chips
		// are enabled only for skin style 1, the only human kind whose body drawable uses
		// mSkinColor. Skeletons show the human chips disabled, and trolls get their own enabled
		// chips.
		int layout;

		skinContainer.removeAllViews();

		switch (mSelectedCharacter) {
		case human:
			layout = R.layout.choose_customize_human_skin;
			skinContainer.addView(LayoutInflater.from(this).inflate(layout, null));
			skinContainer.setEnabled(mSkinStyle == 1);
			break;
		case skeleton:
			// On affiche juste le premier chipset qu'on rend inactif.
			layout = R.layout.choose_customize_human_skin;
			skinContainer.addView(LayoutInflater.from(this).inflate(layout, null));
			skinContainer.setEnabled(false);
			break;
		case troll:
			layout = R.layout.choose_customize_troll_skin;
			skinContainer.addView(LayoutInflater.from(this).inflate(layout, null));
			skinContainer.setEnabled(true);
			break;
		}

	}

	/**
	 * Call then user select a skin color
	 * 
	 * @param v
	 *            View touched by the user (not null)
	 */
	public void onSkinColorSelected(View v) {
		// The colour index is the chip's position among its siblings plus one, so the third chip
		// gives colour 3. Troll eye drawables depend on the skin colour, so a troll's eyes are
		// redrawn as well.
		mSkinColor = ((ViewGroup) v.getParent()).indexOfChild(v) + 1;
		updateBodySelection();

		if (mSelectedCharacter == Characters.troll) {
			updateEyeSelection();
		}

	}

	/**
	 * Call then user select a hair color
	 * 
	 * @param v
	 *            View touched by the user (not null)
	 */
	public void onHairColorSelected(View v) {
		// Same position-plus-one rule as onSkinColorSelected; only the hair and beard images
		// depend on it.
		mHairColor = ((ViewGroup) v.getParent()).indexOfChild(v) + 1;
		updateHairSelection();
	}

	/**
	 * Refresh available hair colors
	 */
	private void refreshHairAvailableColors() {
		// For humans the chip layout follows the skin style: styles 1 and 3 share the boy layout,
		// 2 uses the man layout and 4 the woman layout. Skeletons get the boy layout disabled, and
		// trolls get it enabled.
		int layout;

		hairContainer.removeAllViews();

		switch (mSelectedCharacter) {

		case human:
			switch (mSkinStyle) {
			case 1:
			case 3:
				layout = R.layout.choose_customize_boy_hair;
				break;
			case 2:
				layout = R.layout.choose_customize_man_hair;
				break;
			case 4:
				layout = R.layout.choose_customize_woman_hair;
				break;
			default:
				layout = R.layout.choose_customize_boy_hair;
				break;
			}
			hairContainer.addView(LayoutInflater.from(this).inflate(layout, null));

			// Disabling the colorbox for bald character
			hairContainer.setEnabled(mSkinStyle != 3);

			break;
		case skeleton:
			layout = R.layout.choose_customize_boy_hair;
			hairContainer.addView(LayoutInflater.from(this).inflate(layout, null));
			hairContainer.setEnabled(false);
			break;
		case troll:
			layout = R.layout.choose_customize_boy_hair;
			hairContainer.addView(LayoutInflater.from(this).inflate(layout, null));
			hairContainer.setEnabled(true);
			break;
		}
	}

	/**
	 * Call whe user select a new style
	 */
	private void refreshStyleBoxes() {
		// Hair
		int v = View.VISIBLE;
		// Skeletons have no hair choice, so the whole hair selector is hidden for them.
		if (mSelectedCharacter == Characters.skeleton)
			v = View.INVISIBLE;
		styleSelectorHairNext.setVisibility(v);
		styleSelectorHairPrevious.setVisibility(v);
		styleSelectorHairText.setVisibility(v);
		styleSelectorHairText.setText("style " + mHairStyle);

		// Skin
		v = View.VISIBLE;
		// Only humans can change skin style; for other races mSkinStyle stays at 1, its value from
		// initCurrentPersoCustom.
		if (mSelectedCharacter != Characters.human)
			v = View.INVISIBLE;
		styleSelectorSkinNext.setVisibility(v);
		styleSelectorSkinPrevious.setVisibility(v);
		styleSelectorSkinText.setVisibility(v);

		styleSelectorSkinText.setText("style " + mSkinStyle);

		// Eyes
		v = View.VISIBLE;
		styleSelectorEyesNext.setVisibility(v);
		styleSelectorEyesPrevious.setVisibility(v);
		styleSelectorEyesText.setVisibility(v);
		styleSelectorEyesText.setText("style " + mEyeStyle);

		// Sexe
		ivSelectMan.setEnabled(mSelectedCharacter == Characters.human && mSkinStyle == 1);
		ivSelectWoman.setEnabled(mSelectedCharacter == Characters.human && mSkinStyle == 1);

	}

	/**
	 * Human limits come from the skin style, and a style outside 1..4 returns 0. Skeletons and
	 * trolls both get the troll count of 3, though skeletons never see the hair selector.
	 */
	private int getCurrentMaxStyleHair() {
		int res = 0;
		if (mSelectedCharacter == Characters.human) {
			if (mSkinStyle == 1)
				res = BOY_NUM_STYLE_HAIR;
			else
				if (mSkinStyle == 2)
				res = MAN_NUM_STYLE_HAIR;
			else
				if (mSkinStyle == 3)
				res = OLDMAN_NUM_STYLE_HAIR;
			else
				if (mSkinStyle == 4)
				res = WOMAN_NUM_STYLE_HAIR;
		} else {
			res = TROLL_NUM_STYLE_HAIR;
		}
		return res;
	}

	/**
	 * Same selection as getCurrentMaxStyleHair; old man is limited to one hair colour.
	 */
	private int getCurrentMaxStyleHairColor() {
		int res = 0;
		if (mSelectedCharacter == Characters.human) {
			if (mSkinStyle == 1)
				res = BOY_NUM_STYLE_HAIRCOLOR;
			else if (mSkinStyle == 2)
				res = MAN_NUM_STYLE_HAIRCOLOR;
			else if (mSkinStyle == 3)
				res = OLDMAN_NUM_STYLE_HAIRCOLOR;
			else if (mSkinStyle == 4)
				res = WOMAN_NUM_STYLE_HAIRCOLOR;
		} else
			res = TROLL_NUM_STYLE_HAIRCOLOR;
		return res;
	}

	/**
	 * Unlike the hair limits, skeletons get their own eye count of 6.
	 */
	private int getCurrentMaxStyleEye() {
		int numMax = 0;
		if (mSelectedCharacter == Characters.human) {
			if (mSkinStyle == 1)
				numMax = BOY_NUM_STYLE_EYE;
			else if (mSkinStyle == 2)
				numMax = MAN_NUM_STYLE_EYE;
			else if (mSkinStyle == 3)
				numMax = OLDMAN_NUM_STYLE_EYE;
			else if (mSkinStyle == 4)
				numMax = WOMAN_NUM_STYLE_EYE;
		} else if (mSelectedCharacter == Characters.troll)
			numMax = TROLL_NUM_STYLE_EYE;
		else
			numMax = SKELETON_NUM_STYLE_EYE;

		return numMax;
	}

	/**
	 * Update the selected hair icon
	 */
	private void updateHairSelection() {
		// Drawable names are base + style + "_" + colour, so a man with hair style 2 and colour 3
		// loads "char_man_hair2_3" and "char_man_beard2_3". For humans a lookup result of 0 clears
		// the image, which also removes a beard when switching to a kind without one. Skeletons
		// draw nothing.
		String resourceHairBaseName = null, resourceBeardBaseName = null;
		int beardResource, hairResource;
		switch (mSelectedCharacter) {
		case human:
			if (mSkinStyle == 1) {
				if (isMan)
					resourceHairBaseName = "char_human_boy_hair";
				else
					resourceHairBaseName = "char_human_girl_hair";
				resourceBeardBaseName = null;
			} else if (mSkinStyle == 2) {
				resourceHairBaseName = "char_man_hair";
				resourceBeardBaseName = "char_man_beard";
			} else if (mSkinStyle == 3) {
				resourceHairBaseName = "char_oldman_hair";
				resourceBeardBaseName = "char_oldman_beard";
			} else if (mSkinStyle == 4) {
				resourceHairBaseName = "char_woman_hair";
				resourceBeardBaseName = null;
			}

			beardResource = 0;
			hairResource = 0;
			if (resourceHairBaseName != null)
				hairResource = Utils.getDrawableByName(resourceHairBaseName + mHairStyle + "_" + mHairColor);
			if (resourceBeardBaseName != null)
				beardResource = Utils.getDrawableByName(resourceBeardBaseName + mHairStyle + "_" + mHairColor);

			if (hairResource != 0)
				((ImageView) customHuman.findViewById(R.id.iv_hair)).setImageResource(hairResource);
			else
				((ImageView) customHuman.findViewById(R.id.iv_hair)).setImageDrawable(null);
			if (beardResource != 0)
				((ImageView) customHuman.findViewById(R.id.iv_beard)).setImageResource(beardResource);
			else
				((ImageView) customHuman.findViewById(R.id.iv_beard)).setImageDrawable(null);
			break;

		case troll:
			resourceHairBaseName = "char_troll_boy_hair";
			((ImageView) customTroll.findViewById(R.id.iv_hair)).setImageResource(Utils.getDrawableByName(resourceHairBaseName + mHairStyle + "_" + mHairColor));
			break;
		default:
			// Squelettes
		}

	}

	/**
	 * Update the selected body skin icon
	 */
	private void updateBodySelection() {
		// Only human style 1 and trolls read mSkinColor; for example, colour 2 loads
		// "char_human_body_2". The other human kinds use a fixed body.
		int bodyHumanResource = 0, bodyTrollResource = 0;

		switch (mSelectedCharacter) {
		case human:
			if (mSkinStyle == 1) {
				bodyHumanResource = Utils.getDrawableByName("char_human_body_" + mSkinColor);
				((ImageView) customHuman.findViewById(R.id.iv_body)).setImageResource(bodyHumanResource);
			} else if (mSkinStyle == 2)
				((ImageView) customHuman.findViewById(R.id.iv_body)).setImageResource(R.drawable.char_man_body);
			else if (mSkinStyle == 3)
				((ImageView) customHuman.findViewById(R.id.iv_body)).setImageResource(R.drawable.char_oldman_body);
			else if (mSkinStyle == 4)
				((ImageView) customHuman.findViewById(R.id.iv_body)).setImageResource(R.drawable.char_woman_body);

			((ImageView) customHuman.findViewById(R.id.iv_shirt)).setVisibility((mSkinStyle == 4 | !isMan) ? View.VISIBLE : View.GONE);
			break;

		case troll:
			bodyTrollResource = Utils.getDrawableByName("char_troll_body_" + mSkinColor);
			((ImageView) customTroll.findViewById(R.id.iv_body)).setImageResource(bodyTrollResource);
			break;

		default:
			// Squelettes
		}
	}

	/**
	 * Update the eyes icon
	 */
	private void updateEyeSelection() {
		// Human eye drawables depend on the skin style and, for style 1, on gender. Troll eye
		// colour follows the skin colour: 1 or 4 gives green, 2 or 5 purple, and 3 or 6 blue, so
		// skin 5 with eye style 2 loads "char_troll_purple_eyes_2".
		String trollEyeBaseName = "";
		int eyeTrollResource = 0, eyeSkeletonResource = 0, eyeHumanResource = 0;
		switch (mSelectedCharacter) {
		case human:
			// L'aspect des yeux dépend du style de peau
			if (mSkinStyle == 1)
				eyeHumanResource = Utils.getDrawableByName((isMan ? "char_human_boy_eyes_" : "char_human_girl_eyes_") + mEyeStyle);
			else if (mSkinStyle == 2)
				eyeHumanResource = Utils.getDrawableByName("char_man_eyes_" + mEyeStyle);
			else if (mSkinStyle == 3)
				eyeHumanResource = Utils.getDrawableByName("char_oldman_eyes_" + mEyeStyle);
			else if (mSkinStyle == 4)
				eyeHumanResource = Utils.getDrawableByName("char_woman_eyes_" + mEyeStyle);

			((ImageView) customHuman.findViewById(R.id.iv_eyes)).setImageResource(eyeHumanResource);
			break;
		case skeleton:
			eyeSkeletonResource = Utils.getDrawableByName("char_skeleton_eyes_" + mEyeStyle);
			((ImageView) customSkeleton.findViewById(R.id.iv_eyes)).setImageResource(eyeSkeletonResource);
			break;
		case troll:
			trollEyeBaseName = "";
			switch (mSkinColor) {
			case 1:
			case 4:
				trollEyeBaseName = "char_troll_green_eyes_" + mEyeStyle;
				break;
			case 2:
			case 5:
				trollEyeBaseName = "char_troll_purple_eyes_" + mEyeStyle;
				break;
			case 3:
			case 6:
				trollEyeBaseName = "char_troll_blue_eyes_" + mEyeStyle;
				break;
			default:
				break;
			}
			eyeTrollResource = Utils.getDrawableByName(trollEyeBaseName);
			((ImageView) customTroll.findViewById(R.id.iv_eyes)).setImageResource(eyeTrollResource);
			break;
		}
	}

	/**
	 * Create a new user from the screen parameters
	 */
	private void createUser() {
		// A human kind is sent only for skin styles 2 to 4. Style 1 (boy or girl) and non-human
		// races send null, and the gender flag is passed as the inverse of isMan.
		HumanKind humKind = null;
		if (Characters.human.equals(mSelectedCharacter))
			switch (mSkinStyle) {

			case 2:
				humKind = HumanKind.man;
				break;
			case 3:
				humKind = HumanKind.oldman;
				break;
			case 4:
				humKind = HumanKind.woman;
				break;
			default:
				humKind = null;
			}
		NetworkUtil.createUser(getApplicationContext(), new OnCreateUser(new Handler()), mSelectedCharacter, !isMan, humKind, mHairStyle, mHairColor, mSkinColor,
				mEyeStyle, etName.getText().toString());
	}

	/**
	 * User changes his character
	 */
	private void changeUser() {
		HumanKind humKind = HumanKind.man;
		// Skin style 1 is a boy or a girl, with no kind, as in createUser; 2 and any value outside
		// 1..4 map to man.
		switch (mSkinStyle) {

		case 1:
			humKind = null;
			break;
		case 2:
			humKind = HumanKind.man;
			break;
		case 3:
			humKind = HumanKind.oldman;
			break;
		case 4:
			humKind = HumanKind.woman;
			break;
		}
		// No name is sent. Non-human races keep mSkinStyle at 1, so they also send a null kind.
		NetworkUtil.changeUser(getApplicationContext(), new OnChangeUser(new Handler()), mSelectedCharacter, !isMan, humKind, mHairStyle, mHairColor, mSkinColor,
				mEyeStyle);
	}

	/**
	 * Go to splash screen and sign in
	 */
	private void startGame() {

		// Finishing removes this activity, so going back does not return to character creation.
		startActivity(new Intent(this, SplashScreen.class));
		finish();

	}

	/**
	 * The activity itself listens only to the tutorial button; closing the popup also stops the
	 * intro sound.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tuto1:
			findViewById(R.id.popuptuto1).setVisibility(View.GONE);
			SoundManager.stopCurrentSound();
			break;
		default:
			break;
		}
	}

	/**
	 * Picking the race already selected keeps the current customization and only replays the
	 * smoke.
	 */
	class ChooseCharacClickListener implements OnClickListener {

		/**
		 * Remembers the running smoke so it can be stopped and rewound to its first frame before
		 * another one starts.
		 */
		private AnimationDrawable mCurrentAnimatedDrawable;

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pickhuman:
				onPickHuman();
				break;
			case R.id.btn_pickskeleton:
				onPickSkeleton();
				break;
			case R.id.btn_picktroll:
				onPickTroll();
				break;
			case R.id.btn_choose_charac_next:
				showNext();
				break;
			default:
				break;
			}

		}

		private void onPickHuman() {

			if (CreateAccountActivity.this.mSelectedCharacter != Characters.human) {
				CreateAccountActivity.this.mSelectedCharacter = Characters.human;
				updateSelection();
				SoundManager.playSound(getApplicationContext(), R.raw.gorion_humans);
			}

			playSmoke(smokeHuman);
		}

		private void onPickSkeleton() {
			if (CreateAccountActivity.this.mSelectedCharacter != Characters.skeleton) {
				CreateAccountActivity.this.mSelectedCharacter = Characters.skeleton;
				SoundManager.playSound(getApplicationContext(), R.raw.gorion_skeletons);
				updateSelection();
			}

			playSmoke(smokeSkeleton);
		}

		private void onPickTroll() {
			if (CreateAccountActivity.this.mSelectedCharacter != Characters.troll) {
				CreateAccountActivity.this.mSelectedCharacter = Characters.troll;
				SoundManager.playSound(getApplicationContext(), R.raw.gorion_trolls);
				updateSelection();
			}

			playSmoke(smokeTroll);
		}

		/**
		 * Display smoke (one of the effects visible when the user chooses a
		 * race)
		 * 
		 * @param smoke
		 *            smoke ImageView (not null)
		 */
		private void playSmoke(ImageView smoke) {
			if (mCurrentAnimatedDrawable != null) {
				mCurrentAnimatedDrawable.stop();
				mCurrentAnimatedDrawable.selectDrawable(0);
			}
			mCurrentAnimatedDrawable = (AnimationDrawable) smoke.getDrawable();
			mCurrentAnimatedDrawable.start();
		}

	}

	/**
	 * Handles the name page: "previous" goes back to customization and play submits the new
	 * account.
	 */
	class ChooseNameClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_choose_name_previous:
				showPrevious();
				break;
			case R.id.iv_play_now:
				createUser();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * The gender toggles act only while enabled, which refreshStyleBoxes allows only for human
	 * style 1. Each change redraws the body (shirt visibility), the hair (boy or girl) and the
	 * eyes.
	 */
	class CustomizeCharacClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_select_man:

				if (v.isEnabled()) {
					ivSelectMan.setSelected(true);
					ivSelectWoman.setSelected(false);
					isMan = true;
					updateBodySelection();
					updateHairSelection();
					updateEyeSelection();
				}
				break;
			case R.id.iv_select_woman:

				if (v.isEnabled()) {
					ivSelectMan.setSelected(false);
					ivSelectWoman.setSelected(true);
					isMan = false;
					updateBodySelection();
					updateHairSelection();
					updateEyeSelection();
				}
				break;
			case R.id.btn_customize_previous:
				showPrevious();
				break;
			case R.id.btn_customize_next:
				if (isPersoChanging)
					changeUser();
				else
					showNext();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Handle creation user response
	 */

	class OnCreateUser extends ResultHandler<Integer> {

		public OnCreateUser(Handler handler) {
			super(handler);
		}

		/**
		 * Code 0 opens the game, the taken-name and invalid-name codes show an error dialog, and
		 * any other code does nothing, leaving the name page open.
		 */
		@Override
		public void onResponse(Integer response) {
			switch (response) {
			case 0:
				startGame();
				break;
			case CreateUserResponse.RESPONSE_CREATE_USER_PSEUDO_EXIST:
				DialogUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_pseudo_alreadyexist);
				break;
			case CreateUserResponse.RESPONSE_CREATE_USER_BAD_PSEUDO:
				DialogUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_pseudo_bad);
				break;
			}

		}

	}

	/**
	 * Handle change user response
	 */

	class OnChangeUser extends com.ixrelin.heroiclegends.network.ResultHandler<Response> {

		public OnChangeUser(Handler handler) {
			super(handler);
		}

		/**
		 * Only code 0 acts by starting the game; any other code leaves the customize page shown
		 * with no message.
		 */
		@Override
		public void onResponse(Response response) {
			switch (response.code) {
			case 0:
				startGame();
				break;

			}

		}

	}

}
