package com.cm.digger.unit.components;

public class Digger extends WorldComponent {
	/** anger mode (after a cherry): the digger eats monsters */
	public boolean angry;
	/** time of the last change of angry */
	public float angryChangeTime;
	/** monsters eaten in the current anger mode */
	public int angerModeMobs;
	public float angerDuration;
	public float angerExpirationNotificationTime;
	public float boostAcceleration;
	public float boostDuration;
	public float boostExpirationNotificationTime;
	public float immaterialityDuration;
	public float immaterialityExpirationNotificationTime;

	@Override
	public void reset() {
		super.reset();
		angry = false;
		angryChangeTime = 0;
		angerModeMobs = 0;
		angerDuration = 0;
		angerExpirationNotificationTime = 0;
		boostAcceleration = 0;
		boostDuration = 0;
		boostExpirationNotificationTime = 0;
		immaterialityDuration = 0;
		immaterialityExpirationNotificationTime = 0;
	}
}
