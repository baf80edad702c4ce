/*
 * Holds a server entry's path, name, credentials, selected folders, excluded folders and weight,
 * with Gson names for JSON. addFolder and removeFolder edit folders and foldersExclude together,
 * dropping entries that the change makes redundant; both are synchronized on the config. equals
 * and hashCode cover every field except weight, which SmbServerList uses for ordering.
 */
package app.smb2;

import android.text.TextUtils;

import app.settings.Settings2;
import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmbServerConfig {
	@com.google.gson.annotations.SerializedName("path")
	public String path;
	@com.google.gson.annotations.SerializedName("name")
	public String name;
	@com.google.gson.annotations.SerializedName("username")
	public String username;
	@com.google.gson.annotations.SerializedName("password")
	public String password;
	@com.google.gson.annotations.SerializedName("folders")
	public List<String> folders;
	@com.google.gson.annotations.SerializedName("folders_exclude")
	public List<String> foldersExclude;
	@com.google.gson.annotations.SerializedName("weight")
	public int weight;

	/**
	 * Parent and child here are whole-segment path tests on the stored entries.
	 */
	public synchronized void addFolder(String folder) {
		Logger.log("SmbServer", "add folder: %s", folder);
		// A null list is created here so the first add works on a config built without folders.
		if (folders == null) {
			folders = new ArrayList<>();
		}
		// Stored entries under the new folder are dropped, since the new folder covers
		// them; a folder that is stored already, itself or by a parent, is not added again.
		boolean covered = false;
		// With folders [/a/b, /c] and /a added, /a/b lies under /a and is removed, /c stays, and
		// /a is appended, giving [/c, /a].
		for (Iterator<String> iterator = folders.iterator(); iterator.hasNext(); ) {
			String existedFolder = iterator.next();
			if (Settings2.isUnder(folder, existedFolder)) {
				// parent folder
				Logger.log("SmbServer", "parent already added: %s", existedFolder);
				covered = true;
				break;
			}
			if (Settings2.isUnder(existedFolder, folder)) {
				// child folder
				Logger.log("SmbServer", "child found: %s, removed", existedFolder);
				iterator.remove();
			}
		}
		if (!covered) {
			Logger.log("SmbServer", "added folder: %s", folder);
			folders.add(folder);
		}
		// Exclusions the new selection now covers are dropped: with /a added, excludes /a and /a/x
		// both go, and empty entries are cleared on the way.
		if (foldersExclude != null) {
			for (Iterator<String> iterator = foldersExclude.iterator(); iterator.hasNext(); ) {
				String excludedFolder = iterator.next();
				if (TextUtils.isEmpty(excludedFolder)) {
					iterator.remove();
				} else
				if (excludedFolder.equals(folder)) {
					Logger.log("SmbServer", "excluded folder removed: %s", excludedFolder);
					iterator.remove();
				} else
				if (Settings2.isUnder(excludedFolder, folder)) {
					Logger.log("SmbServer", "excluded child folder removed: %s", excludedFolder);
					iterator.remove();
				}
			}
		}
	}

	public synchronized void removeFolder(String folder) {
		Logger.log("SmbServer", "remove folder: %s", folder);
		// The folder itself and every entry under it are removed.
		if (folders != null) {
			for (Iterator<String> iterator = folders.iterator(); iterator.hasNext(); ) {
				String existedFolder = iterator.next();
				if (existedFolder.equals(folder)) {
					Logger.log("SmbServer", "removed folder: %s", folder);
					iterator.remove();
				} else
				if (Settings2.isUnder(existedFolder, folder)) {
					// child folder
					Logger.log("SmbServer", "child found: %s, removed", existedFolder);
					iterator.remove();
				}
			}
		} else {
			Logger.log("SmbServer", "folder not present: %s", folder);
		}
		// Exclusions under the removed folder are cleared along with empty entries; the step below
		// then decides whether the folder itself must be excluded.
		if (foldersExclude != null) {
			for (Iterator<String> iterator = foldersExclude.iterator(); iterator.hasNext(); ) {
				String excludedFolder = iterator.next();
				if (TextUtils.isEmpty(excludedFolder)) {
					iterator.remove();
				} else
				if (Settings2.isUnder(excludedFolder, folder)) {
					iterator.remove();
				}
			}
		}
		// If a different stored entry is a parent of folder, folder is added once as an exclusion
		// so the parent stays selected without it: with folders [/a], removing /a/x leaves [/a]
		// and adds /a/x to foldersExclude.
		if (folders != null) {
			for (String existedFolder : folders) {
				if (!TextUtils.equals(existedFolder, folder) && Settings2.isUnder(folder, existedFolder)) {
					// child folder
					if (foldersExclude == null) {
						foldersExclude = new ArrayList<>();
					}
					Logger.log("SmbServer", "excluded folder added: %s (parent %s is selected)", folder, existedFolder);
					foldersExclude.add(folder);
					break;
				}
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		// weight is left out, so configs that differ only in weight are equal.
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SmbServerConfig config = (SmbServerConfig)o;
		if (name != null? !name.equals(config.name): config.name != null) return false;
		if (path != null? !path.equals(config.path): config.path != null) return false;
		if (username != null? !username.equals(config.username): config.username != null) return false;
		if (password != null? !password.equals(config.password): config.password != null) return false;
		if (folders != null ? !folders.equals(config.folders): config.folders != null) return false;
		return foldersExclude != null ? foldersExclude.equals(config.foldersExclude) : config.foldersExclude == null;
	}

	@Override
	public int hashCode() {
		// Combines the same six fields as equals with the 31-multiplier pattern, so equal configs
		// get equal hashes.
		int result;
		result = (name != null ? name.hashCode():0);
		result = 31 * result + (path != null ? path.hashCode() : 0);
		result = 31 * result + (username != null ? username.hashCode() : 0);
		result = 31 * result + (password != null ? password.hashCode() : 0);
		result = 31 * result + (folders != null ? folders.hashCode() : 0);
		result = 31 * result + (foldersExclude != null ? foldersExclude.hashCode() : 0);
		return result;
	}

	public SmbServerConfig() {}

	public SmbServerConfig(SmbServerConfig item) {
		// Field references are copied: the new config shares the folders and foldersExclude lists
		// with item, so folder edits on one show in the other. A null item leaves every field at
		// its default.
		if (item != null) {
			name = item.name;
			path = item.path;
			username = item.username;
			password = item.password;
			folders = item.folders;
			foldersExclude = item.foldersExclude;
			weight = item.weight;
		}
	}
}
