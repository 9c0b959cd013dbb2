/*
 * Describes a multi-file upload. The constructor sends the file type, description and extra
 * parameter as request values, and keeps the local file paths for callers to fetch through
 * getFileList. Reply rows carry an id and a path, which are read back by row index.
 */
package com.lorvotec.android.huban.struct;

import com.lorvotec.android.huban.base.SingleRequests;

public class MultiFileUploadRequest extends SingleRequests {
	/**
	 * Stays null when the object is built from a String[], so getFileList then returns null.
	 */
	private String[] filepath = null;
	public MultiFileUploadRequest(String fDesc, String sPara, int iType, String[] sFiles)
	{
		super(new Object[] {iType, fDesc, sPara});
		
		filepath = sFiles;
		initRequestInfo();
	}

	public MultiFileUploadRequest(String[] asValuelist) {
		super(asValuelist);
		initRequestInfo();
	}

	@Override
	protected void initRequestInfo() {
		respondType = 1;
		
		requestParaName = new String[]{"filetype", "filedesc", "filepara"};
		requestParaIdentify = new Boolean[]{true, true, true};
		
		respondParaName = new String[]{"id", "path"};
	}

	public String[] getFileList()
	{
		return filepath;
	}
	
	/**
	 * Reads column 0 of row iIndex, or "" when that row is absent or empty. getServerFilePath does
	 * the same with column 1 and needs at least two values.
	 */
	public String getServerFileID(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex).length > 0)) ?
				respondParaValueList.get(iIndex)[0].toString() : "";
	}

	public String getServerFilePath(int iIndex)
	{
		return ((respondParaValueList != null) && (respondParaValueList.size() > iIndex) &&
				(respondParaValueList.get(iIndex).length > 1)) ?
				respondParaValueList.get(iIndex)[1].toString() : "";
	}
}
