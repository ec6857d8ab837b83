package com.ty.youxi.battlebuy;

/**
 * One choice of the purchase spinner: the pack id and the label shown for it.
 */
public class Props {
	private int id;
	private String name;

	/**
	 * id is the pack this choice buys; name is only shown.
	 */
	public Props(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	/** The spinner's adapter shows this text. */
	@Override
	public String toString() {
		return name;
	}
}
