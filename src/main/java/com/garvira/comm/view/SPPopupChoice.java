/*
 * A single-choice list dialog that either offers given items or acts as a file browser. choiceFile
 * lists a directory with listSubFiles and shows the entries. When one is picked, onClosePopup
 * either passes a file's absolute path to the callback or opens a fresh popup for the chosen
 * directory, keeping the root and the suffix filter. Directories show in square brackets, "[..]"
 * steps up, and a root of "/" offers two fixed bracketed storage entries.
 */
package com.garvira.comm.view;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.comm.utils.SPFileUtil;
import com.garvira.comm.utils.SPStringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SPPopupChoice extends SPPopup {

	private CharSequence[] mItems = null;
	private String mRootDir = null;
	private String mCurrentDir = null;
	private String[] mSuffixes = null;

	public interface SPChoiceCallback {
		public void OnPopupChoicedIndex(int index, CharSequence item);
	}

	private SPChoiceCallback mCallback;

	public static SPPopupChoice singleChoice(Context context,
			CharSequence title, final CharSequence[] items,
			int defaultIndex, SPChoiceCallback callback) {
		SPPopupChoice popup = new SPPopupChoice(callback);
		// On this path mRootDir and mCurrentDir stay null, so onClosePopup passes the index and
		// the item text to the callback as they are.
		popup.mItems = items;
		popup.build(context, title, null, null, null, "取消", null)
				.setSingleChoiceItems(items, defaultIndex, popup).show();
		return popup;
	}

	public static SPPopupChoice choiceFile(Context context,
			String[] suffixes, SPChoiceCallback callback) {
		SPPopupChoice popup = new SPPopupChoice(callback);
		popup.listSubFiles(null, null, suffixes);
		popup.build(context, popup.mRootDir, null, null, null, "取消", null)
				.setSingleChoiceItems(popup.mItems, 0, popup).show();
		return popup;
	}

	protected SPPopupChoice(SPChoiceCallback callback) {
		super(null);
		mCallback = callback;
	}

	private void listSubFiles(String rootDir, String currentDir,
			String[] suffixes) {
		mSuffixes = suffixes;

		// An empty or "/" root becomes "/" when an external card path exists and the internal card
		// path otherwise; a current directory of "/" lists the two storage entries instead of
		// files.
		if (TextUtils.isEmpty(rootDir) || rootDir.equals("/")) {
			mRootDir = SPFileUtil.getExtSdCardPath(null) == null ?
					SPFileUtil.getSdCardPath() : "/";
		} else {
			mRootDir = rootDir;
		}

		mCurrentDir = TextUtils.isEmpty(currentDir) ?
				mRootDir : currentDir;

		// mCurrentDir is null only when no storage path was found, which gives an empty list.
		if (mCurrentDir == null) {
			mItems = new String[0];
		} else if (!mCurrentDir.equals("/")) {

			List<String> list = new ArrayList<String>();
			// listFiles returns null for unreadable or missing directories, which are listed as
			// empty.
			File[] files = (new File(mCurrentDir)).listFiles();
			if (files == null) {
				files = new File[0];
			}
			for (File file : files) {
				// Hidden names and unreadable entries are skipped; a file is kept if any suffix
				// matches its end or as a wildcard, and every file is kept when no suffixes are
				// given. Example: suffix ".txt" keeps "a.txt" but drops "a.log".
				if (!file.getName().startsWith(".") && file.canRead()) {
					if (file.isDirectory()) {
						list.add("[" + file.getName() + "]");
					} else if (file.isFile()) {
						if (mSuffixes != null && mSuffixes.length > 0) {
							for (int i = 0; i < mSuffixes.length; i++) {
								if (file.getName().endsWith(mSuffixes[i])
										|| SPStringUtil.wildcardMatches(file.getName(), mSuffixes[i])) {
									list.add(file.getName());
									break;
								}
							}
						} else {
							list.add(file.getName());
						}
					}
				}
			}
			// Sorting comes before "[..]" is inserted so the parent entry stays on top; it is
			// added only below the root.
			Collections.sort(list);

			if (!mRootDir.equals(mCurrentDir)) {
				list.add(0, "[..]");
			}
			
			mItems = list.toArray(new String[list.size()]);
		} else {
			mItems = new String[] { "[内部存储]", "[SD 卡]" };
		}
	}

	@Override
	protected void onClosePopup(int which) {
		// which is the list index here; button codes are negative and fall outside the range.
		if (mItems != null && (which >= 0 && which < mItems.length)) {
			if (mCallback != null) {
				if (TextUtils.isEmpty(mRootDir) || TextUtils.isEmpty(mCurrentDir)) {
					mCallback.OnPopupChoicedIndex(which, mItems[which]);
				} else {
					String item = mItems[which].toString();
					File file = null;
					// Bracketed entries name directories, so the brackets are stripped; "[..]" and
					// the storage entries are matched by name below, before the isDirectory check.
					if (item.startsWith("[") && item.endsWith("]")) {
						file = new File(mCurrentDir + "/"
								+ item.substring(1, item.length() - 1));
					} else {
						file = new File(mCurrentDir + "/" + item);
					}
					
					if (file.isFile()) {
						mCallback.OnPopupChoicedIndex(which, file.getAbsolutePath());
					} else {
						String dir = null;
						if (item.equals("[内部存储]")) {
							dir = SPFileUtil.getSdCardPath();
						} else if (item.equals("[SD 卡]")) {
							dir = SPFileUtil.getExtSdCardPath(null);
						} else if (item.equals("[..]")) {
							// Going up from either card path returns to mRootDir, anywhere else to
							// the parent directory. Example: from a Music folder under the
							// internal card path, the card path itself opens.
							dir = mCurrentDir.equals(SPFileUtil.getSdCardPath())
									|| mCurrentDir.equals(SPFileUtil.getExtSdCardPath(null)) ?
									mRootDir : new File(mCurrentDir).getParent();
						} else if (file.isDirectory()) {
							dir = file.getAbsolutePath();
						}
						
						if(dir != null) {
							// The new popup is a separate dialog titled with the directory; the
							// current one was already dismissed by onClick.
							SPPopupChoice popup = new SPPopupChoice(mCallback);
							popup.listSubFiles(mRootDir, dir, mSuffixes);
							popup.build(mDialog.getContext(), dir, null, null, null, "取消", null)
									.setSingleChoiceItems(popup.mItems, 0, popup).show();
						}
					}
				}
			}
		}
	}

}
