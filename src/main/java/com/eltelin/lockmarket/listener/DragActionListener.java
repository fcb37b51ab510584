/*
 * The single callback through which a lock layer reports the action the user chose.
 */
package com.eltelin.lockmarket.listener;

/**
 * Receives what a lock layer decided: 0 unlock, 1 phone, 2 sms, 4 camera.
 */
public interface DragActionListener {
	void onAction(int action);
}
