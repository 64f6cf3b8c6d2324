package ir.syvavik.navyab;

/**
 * One row of the drawer: the image header, or an entry with its name and icon. Only a section
 * header would have a title; entries have none, so the adapter shows their icon.
 */
public class DrawerItem {

	private String ItemName;
	private int imgResID;
	private String title;
	private boolean isImage;

	public DrawerItem(boolean isImage) {
		this.isImage = isImage;
	}

	public DrawerItem(String itemName, int imgResID) {
		this.ItemName = itemName;
		this.imgResID = imgResID;
	}

	public boolean isImage() {
		return isImage;
	}

	public String getItemName() {
		return ItemName;
	}

	public String getTitle() {
		return title;
	}

	public int getImgResID() {
		return imgResID;
	}
}
