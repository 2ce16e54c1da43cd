/*
 * Plain holder for one stored row: its id and message bytes.
 */
package com.dorridex.lib.recorder;

final class PaymentEvent {

	public int		id;
    public byte[]	msg;

}
