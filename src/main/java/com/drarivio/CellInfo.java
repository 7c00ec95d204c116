package com.drarivio;

// a cell: a promoted image in the app's assets, and whether it was shown
final class CellInfo
{
	private final String image;
	final boolean read;

	CellInfo(String image, boolean read) {
		this.image = image;
		this.read = read;
	}

	String getImage() {
		return image;
	}
}
