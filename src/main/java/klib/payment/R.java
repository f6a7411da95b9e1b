package klib.payment;

public final class R {
	private R() {
	}
}
