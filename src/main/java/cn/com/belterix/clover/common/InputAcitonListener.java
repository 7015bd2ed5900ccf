package cn.com.belterix.clover.common;

/**
 * Receives the actions a list row asks its screen to carry out.
 */
public interface InputAcitonListener {

	void onInputListener(InputAction action, Object... args);
}
