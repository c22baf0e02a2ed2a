/*
 * Runs a three-reel slot machine game on the widget framework. resetState sets the defaults, and
 * initialize loads the saved credit and tuning properties once. When the context is "main", run
 * binds that context's widgets into static fields, and it always calls setVersion to apply the
 * variant. The key handlers spin, change the bet and move the hold and exit selection, and they
 * return false when they use the key in "main". A spin ends in finishedAnimating, where
 * pendingReel marks the reel that decides the result. Credit moves between the field and the
 * counters, and saveAndDestroy stores it as text in the record store "credit".
 */
package unnamed;

import com.selvino.ui.DirectionalInput;
import com.selvino.ui.Listener;
import com.selvino.ui.Menu;
import com.selvino.ui.MIDlet3G;
import com.selvino.ui.PropertyWidget;
import com.selvino.ui.Widget;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class Slots extends MIDlet3G implements Listener, DirectionalInput, Runnable
{
	/**
	 * Holds -1 after resetState until the first pass of initialize calls setVersion(0). Otherwise
	 * it is 0, 1 or 2 (gold, pub, casino) and picks frame offsets, the bet step and property
	 * names.
	 */
	private int variant;
	private RandomTimeout randomTimer;
	private boolean spinning;
	Timeout stopFeedbackTask;
	private Timeout startFeedbackTask;
	/**
	 * Holds credit while the counters are unbound or being saved; during play the counters carry
	 * the live figures.
	 */
	private int credit;
	/**
	 * A hold is offered when nextRandom(holdChance - 1) returns 1, so the default of 3 calls
	 * nextRandom(2).
	 */
	private int holdChance;
	private int holdFrameRate;
	private int reelFrameRate;
	private int reelAnimationTime;
	/**
	 * Static so the static resetReels can reach them; saveAndDestroy nulls them and replaces the
	 * arrays.
	 */
	private static Widget mainScreen;
	private static Widget leverButton;
	private static Widget creditCounter;
	private static Widget winsCounter;
	private static Widget betCounter;
	private static Widget[] reels = new Widget[3];
	private static Widget[] holds = new Widget[3];
	private static Widget exitButton;
	/**
	 * The first unheld reel that fire animates, counting down from reel 2; while it is set, fire
	 * refuses a new spin.
	 */
	private static Widget pendingReel = null;
	private static int[] winColors = {
		16711680, 16731136, 16750848, 16770304, 13369088, 8388352,
		3407616, 65305, 65382, 65458, 65535, 45823,
		26367, 6655, 3277055, 8323327, 13369599, 16711909,
		16711832, 16711756
	};
	/**
	 * Loaded at class load into images; a name that fails to open is left out of the table without
	 * stopping the rest.
	 */
	private static final String[] imageNames = new String[] {
		"/splash1.png", "/splash2.png", "/start.png",
		"/main.png", "/reels.png", "/lever.png", 
	};

	static {
		images = new Hashtable();
		for (int i = 0; i < imageNames.length; i++) {
			try {
				Image image;
				if ((image = openImage(imageNames[i])) != null) {
					images.put(imageNames[i], image);
				}
			} catch (Throwable t) {
			}
		}
	}

	protected final void initialize()
	{
		sceneCanvas.addListener(this);
		// variant is -1 only on the first start after resetState(), so the saved credit, tuning
		// properties and start jingle are loaded once and not again on resume.
		if (variant == -1) {
			// The "initial_credit" property overrides the default of 40 set in resetState().
			credit = getIntProperty("initial_credit", credit);
			runAfterSetContext(this);
			try {
				String creditValue = null;
				// Opening with false throws when no store exists yet, so a first run keeps the
				// property or default credit.
				RecordStore rs = RecordStore.openRecordStore("credit", false);
				try {
					creditValue = new String(rs.getRecord(1));
				} catch (Exception e) {
				}
				rs.closeRecordStore();
				// If the record could not be read, creditValue stays null and parseInt throws into
				// the outer catch, leaving credit unchanged; a stored "125" gives 125.
				credit = Integer.parseInt(creditValue);
			} catch (Throwable e) {
			}
			// Sets variant to 0, which also keeps this block from running again on resume.
			setVersion(0);
			holdChance = getIntProperty("hold_chance", holdChance);
			holdFrameRate = getIntProperty("hold_frame_rate", holdFrameRate);
			reelFrameRate = getIntProperty("reel_frame_rate", reelFrameRate);
			reelAnimationTime = getIntProperty("reel_animation_time", reelAnimationTime);
			// The tone jingle stands in only when clip 0 cannot start.
			if (!canvas.playSound(0)) {
				canvas.playJingle();
			}
		}
		// Setting the timer inactive clears any stale pending flag; pauseApp and saveAndDestroy set
		// it active again to stop delivery.
		randomTimer.setActive(false);
		// Queued at once; scheduleTask drops it if sceneCanvas is null.
		scheduleTask(0, randomTimer);
	}

	public void pauseApp()
	{
		super.pauseApp();
		randomTimer.setActive(true);
		sceneCanvas.removeListener(this);// Detach canvas
		// Drops any spin in progress and clears pendingReel, so fire accepts input after a resume.
		resetReels();
	}

	/**
	 * Saves credit, with the machine's counters folded in, to the "credit" store before teardown.
	 * When the store is empty the first addRecord creates record 1, which initialize() reads back.
	 */
	public void saveAndDestroy(boolean unconditional) throws MIDletStateChangeException
	{
		// Folds the counters in first, so the current credit counter and any unsaved wins are what
		// gets written.
		foldCountersIntoCredit();
		try {
			RecordStore rs = RecordStore.openRecordStore("credit", true);
			// Written as decimal digits in the default encoding, which matches new String(bytes)
			// in initialize.
			byte[] v = Integer.toString(credit).getBytes();
			if (rs.getNumRecords() == 0)
				rs.addRecord(v, 0, v.length);
			else
				rs.setRecord(1, v, 0, v.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		randomTimer.setActive(true);
		if (sceneCanvas != null) {
			try {
				sceneCanvas.removeListener(this);// Detach canvas
			} catch (Throwable e) {
			}
		}
		try {
			resetReels();
		} catch (Throwable e) {
		}
		// Clears the static widget references so a later instance rebinds them in run() and does
		// not reuse widgets from a destroyed scene.
		mainScreen = null;
		leverButton = null;
		creditCounter = null;
		winsCounter = null;
		betCounter = null;
		reels = new Widget[3];
		holds = new Widget[3];
		pendingReel = null;
		exitButton = null;
		randomTimer = null;
		// Calls the superclass destroyApp directly, because this class's destroyApp calls back
		// into saveAndDestroy.
		super.destroyApp(unconditional);
	}
	private void setVersion(int version)
	{
		variant = version;
		// Only "main" has the machine widgets; the "start" and "machine" contexts just switch an
		// overlay frame.
		if (getContext().equals("main")) {
			mainScreen.setFillColor(getIntProperty("version" + version + "_background", 0));
			// Without a per-variant main image, the variant is picked by frame index instead.
			if (getProperty("main.image" + version) == null)
				mainScreen.setFrame(version);
			leverButton.setFrame(0);
			creditCounter.setNumberRange(credit, 0, Integer.MAX_VALUE);
			winsCounter.setNumberRange(0, 0, Integer.MAX_VALUE);
			// Variant 1 gives 10 and variant 2 gives 100; any other variant keeps 1.
			int step = 1;
			if (version == 1) {
				step = 10;
			} else if (version == 2) {
				step = 100;
			}
			betCounter.setNumberRangeStep(step, 
				getIntProperty("version" + version + "_bet.min", Integer.MIN_VALUE),
				getIntProperty("version" + version + "_bet.max", Integer.MAX_VALUE),
				getIntProperty("version" + version + "_bet.inc", 1));
			// Rerolls until the three reels are not all equal, so the screen never opens on a
			// winning line.
			do {
				for (int i = 0; i < 3; i++) {
					if (getProperty("main.reel" + i + ".image" + version) != null) {
						reels[i].setFrame(randomTimer.nextRandom(7));
					} else {
						// Reels without their own image share a strip in blocks of 11 frames per
						// variant; for example, variant 1 adds 11.
						reels[i].setFrame((version * 11) + randomTimer.nextRandom(7));
					}
				}
			} while (reels[0].getFrame() == reels[1].getFrame() &&
				reels[1].getFrame() == reels[2].getFrame());
			// Clears any hold left from an earlier visit.
			for (int i = 0; i < 3; i++) {
				holds[i].setFrame(0);
				holds[i].setSelected(false);
			}
		} else if (getContext().equals("start")) {
			Widget overlay;
			if ((overlay = findContext("start")) != null)
				overlay.setFrame(version);
		} else {
			Widget overlay;
			if (getContext().equals("machine")) {
				if ((overlay = findContext("machine")) != null)
					overlay.setFrame(version);
			}
		}
	}

	/**
	 * In "main" the select key releases or accepts a hold, leaves through the exit button, or
	 * starts a spin. Elsewhere it returns true.
	 */
	public boolean fire()
	{
		if (getContext().equals("main")) {
			if (spinning || pendingReel != null) return false;
			try {
				// The flag guards against re-entry during this call; a spin whose last reel has
				// not settled yet keeps pendingReel set, so a press while the reels move is ignored.
				spinning = true;

				for (int i = 0; i < 3; i++) {
					// A checked hold that is selected is released and flashes again. A selected
					// hold still flashing from an offer is accepted, and the selection jumps to
					// the other offered hold if there is one. Neither case spins.
					if (holds[i].isSelected()) {// On
						if (holds[i].isChecked()) {
							// Hold enabled, release it
							holds[i].setChecked(false);// Hold off
							holds[i].animate(0, 1, false, 0, i * 10, holdFrameRate, false, true, null);
							return false;
						} else if (holds[i].isAnimating()) {
							// Hold offered, enable it
							holds[i].stopAnimation();// Animation off
							holds[i].setChecked(true);// Hold on
							holds[i].setSelected(false);// Select off
							for (int j = 0; j < 3; j++) {
								if (j != i && holds[j].isAnimating()) {
									// Advance selection to next button
									holds[j].setSelected(true);
									return false;
								}
							}
							return false;
						}
					}
				}
				// Credit is folded in before switching to "start", so the amount carries over.
				if (exitButton.isSelected()) {// On
					foldCountersIntoCredit();
					setContext("start");
					return false;
				}
				// Offers, the lever and the reels are all stopped before the bet check, so a
				// refused spin leaves nothing running.
				leverButton.stopAnimation();// Animation off
				for (int i = 0; i < 3; i++) {
					reels[i].stopAnimation();// Animation off
					holds[i].stopAnimation();// Animation off
					holds[i].setSelected(false);// Highlight off
				}
				// This local shadows the field, which is only written when money runs out. For
				// example, credit 3, wins 60 and bet 5 move the wins in to make 63, and 58 remains
				// after the bet.
				int credit = creditCounter.getValue();
				int bet = betCounter.getValue();
				if (credit < bet) {
					credit += winsCounter.getValue();
					winsCounter.setValue(0);
					creditCounter.setValue(credit);
				}
				if (credit < bet) {
					// Out of money
					this.credit = credit;
					displayMessage("You don't have enough credits to play this game");
					return false;
				}
				creditCounter.setValue(credit - bet);// Reduce credits by bet amount
				canvas.playSound(3);
				leverButton.animate(0, 3, false, 7, 0, 70, true, true, null);
				boolean first = true;
				// Going from 2 down makes the highest unheld reel pendingReel with the longest
				// duration; with the defaults, 3*2000/30 = 200 for reel 2 against 66 for reel 0.
				// If all three reels are held, nothing moves and pendingReel stays null.
				for (int i = 2; i >= 0; i--) {
					if (holds[i].isChecked()) continue;// Reel is on hold
					if (getProperty("main.reel" + i + ".image" + variant) == null) {
						// The spinning frames are 8 to 10, inside the variant's block of 11 or
						// inside a per-reel image.
						reels[i].animate((variant * 11) + 8, (variant * 11) + 8 + 2, true, (i + 1) * reelAnimationTime / reelFrameRate, 350, reelFrameRate, false, first, this);
					} else {
						reels[i].animate(8, 10, true, (i + 1) * reelAnimationTime / reelFrameRate, 350, reelFrameRate, false, first, this);
					}
					if (first) {
						pendingReel = reels[i];// Wait for this reel to finish
						first = false;
					}
				}
			} finally {
				// Clears the re-entry flag on every exit path, including the early returns.
				spinning = false;
			}
			return false;
		} else {
			return true;
		}
	}

	public boolean up()
	{
		if (getContext().equals("main")) {
			betCounter.up();
			return false;
		} else {
			return true;
		}
	}

	public boolean down()
	{
		if (getContext().equals("main")) {
			betCounter.down();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Moves the highlight along the order exit (-1), hold 0, hold 1, hold 2, where -2 means
	 * nothing is selected.
	 */
	public void advanceHoldSelected(int direction)
	{
		int on = -2;
		for (int i = 0; i < 3; i++) {
			if (holds[i].isSelected()) {
				on = i;
				break;
			}
			// A selected hold overrides this through the break, so the exit counts only when no
			// hold is selected.
			if (exitButton.isSelected()) {
				on = -1;
			}
		}
		int off;
		// With nothing selected, left lands on the exit and right lands on hold 2.
		if (on == -2) {
			if (direction == -1) {
				off = -1;
			} else {
				off = 2;
			}
		} else {
			// Stepping past either end, such as hold 2 with +1 giving 3 or the exit with -1 giving
			// -2, clears every highlight.
			off = on + direction;
			if (off < -1) {
				off = -2;
			} else if (off > 2) {
				off = -2;
			}
		}
		for (int i = 0; i < 3; i++) {
			if (i == off) {
				holds[i].setSelected(true);
			} else {
				holds[i].setSelected(false);
			}
		}
		if (off == -1) {
			exitButton.setSelected(true);
		} else {
			exitButton.setSelected(false);
		}
	}

	public boolean left()
	{
		if (getContext().equals("main")) {
			advanceHoldSelected(-1);
			return false;
		} else {
			return true;
		}
	}

	public boolean right()
	{
		if (getContext().equals("main")) {
			advanceHoldSelected(1);
			return false;
		} else {
			return true;
		}
	}

	public boolean number(int digit)
	{
		if (getContext().equals("main")) {
			betCounter.enterDigit(digit);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * These return true in every context, the value the other handlers give for keys they do not
	 * handle.
	 */
	public boolean pound()
	{
		return true;
	}

	public boolean star()
	{
		return true;
	}

	/**
	 * Every step checks for null, so this can run from pauseApp or saveAndDestroy before run() has
	 * bound the widgets. It also clears pendingReel, which unblocks fire.
	 */
	private static void resetReels()
	{
		pendingReel = null;
		if (leverButton != null)
			leverButton.stopAnimation();// Animation off
		if (reels != null && holds != null) {
			for (int i = 0; i < 3; i++) {
				if (reels[i] != null)
					reels[i].stopAnimation();// Animation off
				if (holds[i] != null) {
					holds[i].stopAnimation();// Animation off
					holds[i].setSelected(false);// Select off
					holds[i].setChecked(false);// Hold off
					holds[i].setFrame(0);// Unlight
				}
			}
		}
		if (exitButton != null) {
			exitButton.setSelected(false);// Select off
			exitButton.setChecked(false);// Hold off
			exitButton.setFrame(0);// Unlight
			exitButton.stopAnimation();// Animation off
		}
	}

	public void fired(Widget source)
	{
	}

	public void childFired(Widget sender, Widget child)
	{
	}

	/**
	 * Runs for each stopped reel: it picks the reel's final symbol, and for pendingReel it also
	 * settles the spin.
	 */
	public void finishedAnimating(Widget widget)
	{
		// Each reel's final frame follows its own per-variant image, if one is configured.
		String reelImage = "main.reel" + (widget == reels[1] ? 1 : widget == reels[2] ? 2 : 0) + ".image" + variant;
		// With no wins and a credit counter below 10, reels 1 and 2 copy reel 0's symbol whenever
		// nextRandom(2) returns 1; reel 0 has the shortest duration, so its frame is already set.
		if (winsCounter.getValue() == 0 && creditCounter.getValue() < 10 && widget != reels[0]) {// Low on credit
			// Random chance that other reels match reel 0
			if (randomTimer.nextRandom(2) == 1) {// One-half chance
				widget.setFrame(reels[0].getFrame());
			} else {
				if (getProperty(reelImage) == null) {
					widget.setFrame((variant * 11) + randomTimer.nextRandom(7));
				} else {
					widget.setFrame(randomTimer.nextRandom(7));
				}
			}
		} else {
			if (getProperty(reelImage) == null) {
				widget.setFrame((variant * 11) + randomTimer.nextRandom(7));
			} else {
				widget.setFrame(randomTimer.nextRandom(7));
			}
		}
		// The settle step relies on pendingReel being given the longest duration in fire.
		if (widget == pendingReel) {
			pendingReel = null;
			// This is read before resetReels unchecks every hold, and it stops a new offer right
			// after a spin that used a hold.
			boolean held = false;
			for (int i = 0; i < 3; i++) {
				if (holds[i].isChecked()) {
					held = true;
					break;
				}
			}
			leverButton.stopAnimation();// Animation off
			resetReels();
			if (reels[0].getFrame() == reels[1].getFrame() &&
				reels[1].getFrame() == reels[2].getFrame()) {
				// Pays bet × win_multiplier (default 30) into the wins counter; a bet of 5 pays
				// 150.
				winsCounter.setValue(winsCounter.getValue() +
					betCounter.getValue() * getIntProperty("win_multiplier", 30));
				if (!canvas.playSound(2)) {
					canvas.playJingle();
				}
				for (int i = 0; i < 3; i++) {// Reels
					reels[i].animateColors(winColors, 50, 20,
						winColors.length / 2, (i == 2), null);
				}
				// Queued 1000 ms ahead through scheduleTask, which drops it without a sceneCanvas.
				scheduleTask(1000, startFeedbackTask);
			} else {
				// Offers come only after a spin with no holds, and only for the first pair that
				// passes its check, in the order 0–1, 2–1, 2–0.
				if (!held) {
					// Random chance of holding a reel (when two reels match)
					resetReels();
					if (reels[0].getFrame() == reels[1].getFrame() &&
						randomTimer.nextRandom(holdChance - 1) == 1) {
						// The lower-numbered hold of the pair is selected, so one fire accepts it
						// and then moves the selection to its partner.
						holds[0].setSelected(true);
						holds[0].animate(0, 1, false, 0, 0, holdFrameRate, false, true, null);
						holds[1].animate(0, 1, false, 0, 30, holdFrameRate, false, true, null);
						canvas.playSound(1);
					} else if (reels[2].getFrame() == reels[1].getFrame() &&
						randomTimer.nextRandom(holdChance - 1) == 1) {
						holds[1].setSelected(true);
						holds[1].animate(0, 1, false, 0, 0, holdFrameRate, false, true, null);
						holds[2].animate(0, 1, false, 0, 30, holdFrameRate, false, true, null);
						canvas.playSound(1);
					} else if (reels[2].getFrame() == reels[0].getFrame() &&
						randomTimer.nextRandom(holdChance - 1) == 1) {
						holds[0].setSelected(true);
						holds[0].animate(0, 1, false, 0, 0, holdFrameRate, false, true, null);
						holds[2].animate(0, 1, false, 0, 30, holdFrameRate, false, true, null);
						canvas.playSound(1);
					}
				}
			}
		}
	}

	/**
	 * Takes the machine's credit and wins counters into credit, once the "main" context has bound
	 * them.
	 */
	private void foldCountersIntoCredit()
	{
		if (creditCounter != null) {
			// For example, a credit counter of 35 and wins of 60 give 95.
			credit = creditCounter.getValue() + winsCounter.getValue();
		}
	}

	void scheduleTask(long delay, Timeout task)
	{
		// Tasks are dropped, not queued, while sceneCanvas is null.
		if (sceneCanvas != null) {
			sceneCanvas.getScheduler().schedule(delay, task);
		}
	}

	public void menuSelected(
		PropertyWidget property,
		Menu submenu,
		Widget item,
		int event,
		String name)
	{
		// Each buy option folds the counters, adds 20, 50 or 100 and returns to "start"; counters
		// at 12 and 30 with buy20 give 62.
		if (name.equals("buy20")) {
			foldCountersIntoCredit();
			credit += 20;
			if (creditCounter != null) {
				creditCounter.setValue(credit);
				winsCounter.setValue(0);
			}
			setContext("start");
			displayMessage("You now have £" + credit + " in chips");
		} else if (name.equals("buy50")) {
			foldCountersIntoCredit();
			credit += 50;
			if (creditCounter != null) {
				creditCounter.setValue(credit);
				winsCounter.setValue(0);
			}
			setContext("start");
			displayMessage("You now have £" + credit + " in chips");
		} else if (name.equals("buy100")) {
			foldCountersIntoCredit();
			credit += 100;
			if (creditCounter != null) {
				creditCounter.setValue(credit);
				winsCounter.setValue(0);
			}
			setContext("start");
			displayMessage("You now have £" + credit + " in chips");
		} else if (name.equals("checkout")) {
			foldCountersIntoCredit();
			setContext("start");
			// Shows the folded total before it is zeroed, and clip 4 plays only for a positive
			// payout.
			displayMessage("You receive £" + credit);
			if (credit > 0) {
				canvas.playSound(4);
			}
			// Checkout pays out and zeroes credit, which is then saved by saveAndDestroy().
			credit = 0;
			if (creditCounter != null) {
				creditCounter.setValue(0);
				winsCounter.setValue(0);
			}
		} else if (name.equals("gold")) {
			// Only the field changes here; setVersion applies it when run() next executes.
			variant = 0;
			setContext("start");
		} else if (name.equals("pub")) {
			variant = 1;
			setContext("start");
		} else if (name.equals("casino")) {
			variant = 2;
			setContext("start");
		} else if (name.equals("help")) {
			displayMessage(getProperty("help_text", "no help available"));
		} else {
			// Any other name goes to the superclass handler.
			super.menuSelected(property, submenu, item, event, name);
		}
	}

	/**
	 * When "main" is current it binds the widgets by context path and clears the hold and exit
	 * state; setVersion then runs for every context, so the overlays pick up the variant too.
	 */
	public void run()
	{
		if (getContext().equals("main")) {
			mainScreen = findContext("main");
			leverButton = findContext("main.lever");
			creditCounter = findContext("main.credit");
			winsCounter = findContext("main.wins");
			betCounter = findContext("main.bet");
			reels[0] = findContext("main.reel0");
			reels[1] = findContext("main.reel1");
			reels[2] = findContext("main.reel2");
			exitButton = findContext("main.exit");
			holds[0] = findContext("main.hold0");
			holds[1] = findContext("main.hold1");
			holds[2] = findContext("main.hold2");
			if (reels != null && holds != null) {
				for (int i = 0; i < 3; i++) {
					if (holds[i] != null) {
						holds[i].setSelected(false);// Select off
						holds[i].setChecked(false);// Hold off
					}
				}
			}
			if (exitButton != null) {
				exitButton.setSelected(false);// Select off
				exitButton.setChecked(false);// Hold off
			}
		}
		setVersion(variant);
	}

	/**
	 * Sets the defaults for a fresh start, with variant -1 telling initialize to do its one-time
	 * loading.
	 */
	public void resetState() {
		variant = -1;
		randomTimer = new RandomTimeout(this, 10);
		spinning = false;
		credit = 40;
		holdChance = 3;
		holdFrameRate = 100;
		reelFrameRate = 30;
		reelAnimationTime = 2000;
		stopFeedbackTask = new CanvasRedrawTask(this);
		startFeedbackTask = new CanvasRefreshTask(this);
	}
	public final void startScreens() {
		try {
			super.startApp();
		} catch (MIDletStateChangeException mscx) {

		}
	}

	/**
	 * A state of 0 resets before starting the screens, 2 starts them without a reset, and any
	 * other value starts nothing.
	 */
	public final void startApp() throws MIDletStateChangeException {
		int state = KaladorFP.fp_startApp(this);
		if (state == 0) {
			resetState();
			startScreens();
		} else if (state == 2) {
			startScreens();
		}
	}

	/**
	 * State is saved before the check below, so it is written even when the exception refuses
	 * destruction.
	 */
	public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		saveAndDestroy(unconditional);
		if (KaladorFP.fp_destroyApp(unconditional)) {
			throw new MIDletStateChangeException();
		}
	}
	/**
	 * Swallows the state-change exception so callers can save and destroy without handling it.
	 */
	public final void saveAndExit(boolean unconditional) {
		try {
			saveAndDestroy(unconditional);
		} catch (MIDletStateChangeException mscx) {
		}
	}
	/**
	 * notifyDestroyed runs only when the check returns false.
	 */
	public final void notifyHostDestroyed() {
		if (KaladorFP.fp_notifyDestroyed()) {

		} else {
			notifyDestroyed();
		}
	}
}
