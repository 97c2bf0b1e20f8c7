/*
 * Lets a patrol form view switch between editable and read-only.
 */
package com.zenritro.hezz2.view;

public interface PatrolViewInterface {
	public void setEditable(boolean editable);
}
