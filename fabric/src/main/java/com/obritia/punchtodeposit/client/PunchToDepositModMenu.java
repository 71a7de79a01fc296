/*
 * Holds no members and blocks instantiation with a private constructor.
 */
package com.obritia.punchtodeposit.client;

public final class PunchToDepositModMenu {
	private PunchToDepositModMenu() {}
}
