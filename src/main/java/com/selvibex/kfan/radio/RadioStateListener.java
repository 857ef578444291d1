package com.selvibex.kfan.radio;

/**
 * RadioStateListener receives notifications about the state of the radio
 * player.
 *
 */
public abstract class RadioStateListener
{

	/**
	 * Audio stream has started.
	 */
	public void onStart(String streamUrl){}

	/**
	 * Audio stream has stopped.
	 */
	public void onStop(){}
	
	/**
	 * Audio stream has paused.
	 */
	public void onPause(){}

	/**
	 * An error has occurred.
	 */
	public void onError(int errorType){}

}
