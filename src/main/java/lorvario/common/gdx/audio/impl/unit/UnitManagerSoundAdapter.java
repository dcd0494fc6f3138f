package lorvario.common.gdx.audio.impl.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorvario.common.gdx.annotations.Info;
import lorvario.common.gdx.audio.GdxAudioManager;
import lorvario.common.gdx.audio.SoundPlay;
import lorvario.common.gdx.audio.impl.unit.info.SoundInfo;
import lorvario.common.gdx.audio.impl.unit.info.SoundSettingsInfo;
import lorvario.common.gdx.unit.Unit;
import lorvario.common.gdx.unit.UnitEvent;
import lorvario.common.gdx.unit.UnitEventListener;
import lorvario.common.gdx.unit.UnitManager;
import lorvario.common.gdx.unit.UnitManagerEvent;
import lorvario.common.gdx.unit.UnitManagerEventListener;
import lorvario.common.gdx.unit.UnitManagerListener;
import lorvario.common.gdx.unit.UnitMessage;
import lorvario.common.gdx.unit.UnitMessageListener;
import lorvario.context.impl.annotations.Autowired;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.bean.impl.GenericBean;
import lorvario.util.time.TimeLog;

/**
 * Represents glue object between sound module and unit module. Adapter listens to
 * {@link UnitEvent}, {@link UnitMessage}, {@link UnitManagerEvent}s and keeps
 * track of sounds played for units.
 */
public class UnitManagerSoundAdapter extends GenericBean implements UnitEventListener, UnitManagerEventListener,
UnitManagerListener, UnitMessageListener {

	@Autowired
	public GdxAudioManager audioManager;

	@Info
	public SoundSettingsInfo soundSettings;

	public UnitManager unitManager;

	boolean enabled = true;

	Map<String, SoundInfo> soundInfoMap = new HashMap<String, SoundInfo>();

	Map<String, SoundPlay> soundPlayMap = new HashMap<String, SoundPlay>();

	StringBuilder soundKeyStringBuilder = new StringBuilder();

	String[] removeIds = new String[2];
	List<String> removeList = new ArrayList<String>(4);

	@Override
	public void init() {
		// scan for sound infos
		soundInfoMap.clear();
		// A null or empty list leaves the map empty, so every id lookup misses and play does
		// nothing.
		if (!LangHelper.isEmpty(soundSettings.soundInfos)) {
			for (SoundInfo soundInfo : soundSettings.soundInfos) {
				// A missing soundId falls back to the info id, so by default the asset name equals
				// the lookup id.
				if (soundInfo.soundId == null)
					soundInfo.soundId = soundInfo.id;
				// Only the assertion rejects duplicate ids. Without assertions the later entry
				// silently replaces the earlier one.
				assert !soundInfoMap.containsKey(soundInfo.id) : "Duplicate soundInfo.id: " + soundInfo.id;
				soundInfoMap.put(soundInfo.id, soundInfo);
			}
		}

		// A manager assigned before init is cleared and then rebound, because bind asserts that
		// nothing is bound yet.
		if (this.unitManager != null) {
			UnitManager unitManager = this.unitManager;
			this.unitManager = null;
			bind(unitManager);
		}
	}

	public boolean isBound() {
		return unitManager != null;
	}

	public void bind(UnitManager unitManager) {
		assert !isBound();
		this.unitManager = unitManager;
		this.unitManager.listeners().add(this);
		this.unitManager.eventListeners().add(this);
		// Units that already exist get their listeners attached here, as if each had just been
		// added.
		for (Unit unit : this.unitManager.units()) {
			unitManagerUnitAdded(this.unitManager, unit);
		}
	}

	public void unbind() {
		assert isBound();
		// Drains the map one key at a time and stops every tracked play before the listeners are
		// removed.
		while (!soundPlayMap.isEmpty()) {
			String soundKey = soundPlayMap.keySet().iterator().next();
			SoundPlay soundPlay = soundPlayMap.remove(soundKey);
			if (soundPlay != null) {
				audioManager.stopSound(soundPlay);
			}
		}

		// remove listeners added to units
		for (Unit unit : unitManager.units()) {
			// Checks first because the accepts hooks may have skipped some units.
			if (unit.containsEventListener(this))
				unit.removeEventListener(this);
			if (unit.containsMessageListener(this))
				unit.removeMessageListener(this);
		}

		unitManager.listeners().remove(this);
		unitManager.eventListeners().remove(this);

		unitManager = null;
	}

	@Override
	public void destroy() {
		if (isBound())
			unbind();
		super.destroy();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Plays specified sound info, returning sound object if it should be
	 * returned
	 * 
	 * @param soundInfo
	 * @param sourceUnit
	 * @param returnSound
	 * @return registered sound play for looped or returned sounds, null otherwise
	 */
	protected SoundPlay playSoundInfo(SoundInfo soundInfo, Unit sourceUnit, boolean returnSound) {
		if (!isEnabled() || soundInfo == null || soundInfo.disabled || audioManager.isMuteSounds())
			return null;

		if (log.isDebugEnabled()) {
			log.debug("sound play: " + soundInfo + (sourceUnit == null ? "" : ", unitId=" + sourceUnit.getId()));
		}

		String id = soundInfo.soundId;
		if (soundInfo.varieties != null) {
			// For example, varieties 3 gives an index of 0, 1 or 2. With varietiesOffset 1 that
			// becomes 1 to 3, and the id becomes soundId + index, e.g. "digger_eat_diamond2".
			int varietyIndex = (int) (Math.random() * soundInfo.varieties);
			if (soundInfo.varietiesOffset != null) {
				varietyIndex += soundInfo.varietiesOffset;
			}
			id = makeVarietyId(id, varietyIndex);
		}

		// The subclass hook runs after the variety suffix is applied, so it sees the suffixed id.
		id = getSoundVarietyId(soundInfo, sourceUnit, id);

		// Looped sounds are always registered, whatever returnSound says, so that stop can end
		// them later.
		if (soundInfo.loop) {
			return registerSoundPlay(audioManager.loopSound(id, soundInfo.volume), soundInfo, sourceUnit);
		}

		if (returnSound) {
			return registerSoundPlay(audioManager.playSoundResult(id), soundInfo, sourceUnit);
		}

		// One-shot sounds are not tracked, so stop, pauseSounds and unbind cannot reach them.
		audioManager.playSound(id, soundInfo.volume);
		return null;
	}

	/**
	 * Registers specified sound, associating with provided sound info and
	 * sourceUnit.
	 * 
	 * @param soundPlay
	 * @param soundInfo
	 * @param sourceUnit
	 * @return the registered sound play
	 */
	private SoundPlay registerSoundPlay(SoundPlay soundPlay, SoundInfo soundInfo, Unit sourceUnit) {
		assert soundPlay != null;
		String key = buildSoundKey(soundInfo, sourceUnit);
		// At most one tracked play exists per sound info and unit pair. Without assertions a
		// second play replaces the entry and the first is no longer tracked.
		assert !soundPlayMap.containsKey(key);
		soundPlayMap.put(key, soundPlay);
		return soundPlay;
	}

	/**
	 * Just returns specified id. Subclasses may override it when real sound
	 * name should differ from the requested id, i.e. depending on source unit.
	 * 
	 * @param soundInfo
	 *            sound info to be played (for reference)
	 * @param sourceUnit
	 *            sound source unit (if any)
	 * @param id
	 *            currently used id, typically {@link SoundInfo#soundId}
	 * @return id of sound to play
	 */
	public String getSoundVarietyId(SoundInfo soundInfo, Unit sourceUnit, String id) {
		return id;
	}

	/**
	 * Builds key for specified sound info.
	 * 
	 * @param soundInfo
	 * @param unit
	 * @return key made of sound info hash and unit ref
	 */
	protected String buildSoundKey(SoundInfo soundInfo, Unit unit) {
		assert soundInfo != null;

		// The builder is a shared field, so this method must not run from two threads at once.
		if (soundKeyStringBuilder.length() > 0)
			soundKeyStringBuilder.delete(0, soundKeyStringBuilder.length());
		soundKeyStringBuilder.append(soundInfo.hashCode());

		if (unit != null) {
			soundKeyStringBuilder.append('_');
			soundKeyStringBuilder.append(unit.getRef());
		}
		// For example, hash 12345 with unit ref 7 gives "12345_7". With no unit the key is just
		// "12345".
		return soundKeyStringBuilder.toString();
	}

	/**
	 * Splits specified soundKey into soundInfoDigest, unitRef
	 * 
	 * @param soundKey
	 * @param parts
	 */
	protected void splitSoundKey(String soundKey, String[] parts) {
		// The hash part is an integer and contains no '_', so the first '_' is always the
		// separator.
		int pos = soundKey.indexOf('_');
		if (pos > 0) {
			parts[0] = soundKey.substring(0, pos);
			pos++;
			parts[1] = soundKey.substring(pos);
		}
		else {
			parts[0] = soundKey;
			parts[1] = null;
		}
	}

	/**
	 * Makes variety id of specified soundId and varietyIndex.
	 */
	protected String makeVarietyId(String soundId, int index) {
		return soundId + index;
	}

	protected String getVarietyId(SoundInfo soundInfo, int index) {
		return makeVarietyId(soundInfo.soundId, index);
	}

	public void preloadSounds() {
		if (!enabled)
			return;

		if (TimeLog.enabled())
			TimeLog.begin(getClass().getSimpleName() + ".preloadSounds");

		for (SoundInfo soundInfo : soundInfoMap.values()) {
			if (soundInfo.varieties != null) {
				int offset = soundInfo.varietiesOffset != null ? soundInfo.varietiesOffset : 0;
				for (int i = 0; i < soundInfo.varieties; i++) {
					String ti = makeVarietyId(soundInfo.soundId, i + offset);
					audioManager.loadSound(ti);
				}
			}
			else {
				audioManager.loadSound(soundInfo.soundId);
			}
		}

		if (TimeLog.enabled())
			TimeLog.end();
	}

	/**
	 * Returns true if unit manager adapter should listen messages to play
	 * sounds.
	 * 
	 * @param unit
	 * @return whether to listen unit messages
	 */
	protected boolean acceptsUnitMessages(Unit unit) {
		// Both hooks return false here, so this class on its own attaches no unit listeners.
		// Subclasses opt in.
		return false;
	}

	/**
	 * Returns true if unit manager adapter should listen events to play sounds.
	 * 
	 * @param unit
	 * @return whether to listen unit events
	 */
	protected boolean acceptsUnitEvents(Unit unit) {
		return false;
	}

	// implementation of UnitManagerListener
	// =================================================

	@Override
	public void unitManagerUnitAdded(UnitManager unitManager, Unit unit) {
		if (acceptsUnitEvents(unit)) {
			// The assertion flags a double add. Without assertions the following check keeps the
			// listener from being added twice.
			assert !unit.containsEventListener(this);
			if (!unit.containsEventListener(this)) {
				unit.addEventListener(this);
			}
		}
		if (acceptsUnitMessages(unit)) {
			assert !unit.containsMessageListener(this);
			if (!unit.containsMessageListener(this)) {
				unit.addMessageListener(this);
			}
		}
	}

	/**
	 * Sounds still tracked for a removed unit are stopped here.
	 */
	@Override
	final public void unitManagerUnitRemoved(UnitManager unitManager, Unit unit) {
		stop(unit);
	}

	@Override
	public void unitManagerEvent(UnitManager unitManager, UnitManagerEvent event) {
	}

	@Override
	public void unitEvent(Unit unit, UnitEvent event) {
	}

	@Override
	public void unitMessageArrived(Unit unit, UnitMessage message) {
	}

	public boolean isEnabled() {
		// Returns false while the audio manager is muted, even if enabled is true.
		return enabled && !audioManager.isMuteSounds();
	}

	// START commands
	private SoundPlay playById(Object id, Unit sourceUnit, boolean returnSound) {
		if (!isEnabled())
			return null;

		if (log.isDebugEnabled()) {
			log.debug("play, id=" + id + ", unit=" + sourceUnit);
		}

		SoundInfo soundInfo = soundInfoMap.get(id.toString());
		// An unknown or disabled id returns null without any error.
		return soundInfo == null || soundInfo.disabled ? null : this.playSoundInfo(soundInfo, sourceUnit, returnSound);
	}

	/**
	 * Plays sound with specified id. Provided 'id' is stringable and should
	 * match registered sound id, otherwise does nothing.
	 * 
	 * @param id
	 */
	public void play(Object id) {
		play(id, null);
	}

	public void stop(Object id) {
		stop(id, null);
	}

	public void stop(Unit sourceUnit) {
		// The Object cast selects the overload that treats a null id as "any sound". The SoundInfo
		// overload would return at once on null.
		stop((Object)null, sourceUnit);
	}

	/**
	 * Plays sound with specified id bound to specified source unit.
	 * 
	 * @param id
	 *            id of sound to play
	 * @param sourceUnit
	 *            unit to bind play sound to
	 */
	public void play(Object id, Unit sourceUnit) {
		playById(id, sourceUnit, false);
	}

	/**
	 * Plays sound with specified id bound to specified source unit.
	 * 
	 * @param id
	 *            id of sound to play
	 * @param sourceUnit
	 *            unit to bind play sound to
	 */
	public SoundPlay playResult(Object id, Unit sourceUnit) {
		return playById(id, sourceUnit, true);
	}

	/**
	 * Stops sound(s). If source unit is specified, then stops play of sounds
	 * bound to it. If sound id is specified then that sound is stopped.
	 * 
	 * @param id
	 * @param sourceUnit
	 */
	public void stop(Object id, Unit sourceUnit) {
		if (!enabled)
			return;

		if (log.isDebugEnabled()) {
			log.debug("stop, id=" + id + ", unit=" + sourceUnit);
		}

		// A null argument acts as a wildcard. With both null, every tracked play is stopped.
		if (id == null || sourceUnit == null) {
			SoundInfo soundInfo = id == null ? null : findSoundInfo(id);

			// stop sounds by digest + ref pair
			for (String key : soundPlayMap.keySet()) {
				splitSoundKey(key, removeIds);

				// The sound info hash and unit ref are parsed back out of the key. Keys with no
				// unit part never match a given unit.
				if ((soundInfo == null || soundInfo.hashCode() == Integer.parseInt(removeIds[0]))
						&& (sourceUnit == null || (removeIds[1] != null && sourceUnit.getRef() == Integer
								.parseInt(removeIds[1])))) {
					// Matches are collected first, because removing from the map while iterating
					// its keySet would throw ConcurrentModificationException.
					removeList.add(key);
				}
			}
			if (!removeList.isEmpty()) {
				for (String id2 : removeList) {
					SoundPlay soundPlay = soundPlayMap.remove(id2);
					if (soundPlay != null) {
						audioManager.stopSound(soundPlay);
					}
				}
				// The list is a reused field, so it is cleared for the next call.
				removeList.clear();
			}
		}
		else {
			SoundInfo soundInfo = findSoundInfo(id);
			if (soundInfo == null)
				return;
			String soundId = buildSoundKey(soundInfo, sourceUnit);
			SoundPlay soundPlay = soundPlayMap.remove(soundId);
			if (soundPlay != null) {
				audioManager.stopSound(soundPlay);
			}
		}
	}

	/**
	 * Stops sound(s) with given soundInfo
	 * 
	 * @param soundInfo
	 * @param sourceUnit
	 */
	public void stop(SoundInfo soundInfo, Unit sourceUnit) {
		if (!enabled)
			return;

		if (log.isDebugEnabled()) {
			log.debug("stop, soundInfo=" + soundInfo + ", unit=" + sourceUnit);
		}

		// Unlike the Object overload, a null argument here stops nothing.
		if (soundInfo == null || sourceUnit == null)
			return;

		String soundId = buildSoundKey(soundInfo, sourceUnit);
		SoundPlay soundPlay = soundPlayMap.remove(soundId);
		if (soundPlay != null) {
			audioManager.stopSound(soundPlay);
		}
	}

	protected SoundInfo findSoundInfo(Object id) {
		return soundInfoMap.get(id.toString());
	}

	// END commands

	public void pauseSounds() {
		// Pausing only mutes tracked plays by setting their volume to 0. Untracked one-shots keep
		// playing.
		for (SoundPlay play : soundPlayMap.values()) {
			play.sound.setVolume(play.id, 0f);
		}
	}

	public void resumeSounds() {
		for (SoundPlay play : soundPlayMap.values()) {
			// Restores the volume stored on each play.
			play.sound.setVolume(play.id, play.volume);
		}
	}
}
