/*
 * Groups ImageDetail lists by section name and turns each group lazily into MatrixCursor rows of
 * path, index and a running _id. addSection fills sectionItems. getSectionCursor builds a
 * section's cursor on first request and caches it. getSectionCursorMap builds every section in
 * insertion order when none has been built yet. preSectionName records the last section built, so
 * a section whose year differs from the previous one is cached under a name-year key.
 * clearCursorDataBase empties both maps and preSectionName but leaves the static _id counter as it
 * is.
 */
package vn.lanmerex.escope.adapter;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import vn.lanmerex.android.utils.FileUtils;
import vn.lanmerex.escope.models.ImageDetail;

public class GalleryDataSet {

	public static final String DATA_COLUMN 		= "path_image";
    public static final String ID_COLUMN 		= "_id";
	public static final String ID_IMAGE = "index";
	/**
	 * The column order matches the row arrays added in getSectionCursor: path, image index, then
	 * _id.
	 */
	private static final String[] COLUMNS = {DATA_COLUMN,ID_IMAGE,ID_COLUMN};
	public static final int GET_DATA_IMG = 0;
	public static final  int GET_INDEX_IMG = 1;
	private LinkedHashMap<String, ArrayList<ImageDetail>> sectionItems;
	private LinkedHashMap<String, Cursor> sectionCursors;
	/**
	 * Static and never reset, so _id values run on across sections, clears and instances: a first
	 * section of 3 items gets 1, 2, 3 and the next section starts at 4.
	 */
	private static volatile int INDEX_COLUMN = 1;
	private String preSectionName = "";
    private static final String TAG = GalleryDataSet.class.getSimpleName();
	
	public GalleryDataSet() {
		sectionItems = new LinkedHashMap<String, ArrayList<ImageDetail>>();
		sectionCursors = new LinkedHashMap<String, Cursor>();
		
	}
	public  void clearCursorDataBase(){
		if (sectionItems != null) {
			sectionItems.clear();
		}
		if (sectionCursors != null) {
			sectionCursors.clear();
		}
		preSectionName = "";
	}
	/**
	 * A repeated name replaces the earlier list, and the LinkedHashMap keeps the name's first
	 * insertion position.
	 */
	public void addSection(String sectionName,ArrayList<ImageDetail> listItemOfSections){
		sectionItems.put(sectionName, listItemOfSections);
	}
	
	// Accessor we will use in our Adapter
	public Cursor getSectionCursor(String sectionNameCurrent) {
		MatrixCursor cursor = (MatrixCursor) sectionCursors.get(sectionNameCurrent);
		if (cursor == null) {  // a section that starts a new year is stored under its suffixed key
			cursor = (MatrixCursor) sectionCursors.get(sectionNameCurrent+"-"+FileUtils.getYearOfImage(sectionNameCurrent));
		}
		ImageDetail object;
		if (cursor == null) {  // build section when first requested
			cursor = new MatrixCursor(COLUMNS);
			// The section must have been added through addSection; otherwise get returns null and
			// size() throws.
			int items = sectionItems.get(sectionNameCurrent).size();
			for (int i =0;  i < items; i++) {
				object = sectionItems.get(sectionNameCurrent).get(i);
				cursor.addRow(new Object[]{object.getPathFile(),object.getIndex(),INDEX_COLUMN++});
			}
			String year = FileUtils.getYearOfImage(preSectionName);
			String year_current = FileUtils.getYearOfImage(sectionNameCurrent);
			// When getYearOfImage gives different years for the previous and current names, the
			// cursor is stored under name + "-" + year, and the second lookup above finds it by
			// that key.
			if(year.compareTo(year_current) != 0){
				sectionCursors.put(sectionNameCurrent+"-"+FileUtils.getYearOfImage(sectionNameCurrent), cursor);
			}
			else {
				sectionCursors.put(sectionNameCurrent, cursor);
			}

				// The marker is updated only after the cursor is cached, so the next new section
				// compares its year with this one.
				preSectionName = sectionNameCurrent;			
		}
		return cursor;
	}
	public LinkedHashMap<String, Cursor> getSectionCursorMap(){
		// Builds only when nothing is cached: if some sections were already built one by one, the
		// map is returned as it stands and unbuilt sections are left out.
		if (sectionCursors.isEmpty()) {
			Iterator<String> iterator = sectionItems.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				getSectionCursor(key);
			}
		}

		return sectionCursors;
	}

}
