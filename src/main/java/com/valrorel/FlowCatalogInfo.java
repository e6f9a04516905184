/*
 * Loads one flow's catalog row (name, type, initial phase and stored view file) in the
 * constructor, using the shared SQLConnector transaction. readFile later decodes the view with
 * XMLDecoder. The view bytes are read as GBK text, trimmed and re-encoded as UTF-8 into an
 * in-memory stream. A stored length of zero leaves no view. Any load failure is printed, and the
 * fields stay at their defaults.
 */
package com.valrorel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.database.SQLConnector;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * FlowCatalogInfo.java
 */
public class FlowCatalogInfo {
	private String flowNo = "",
				   flowName = "",
				   flowType = "",
				   initPhase = "";
	public InputStream viewFile;//视图文件
	public int viewFileLength = 0;//视图文件长度
	//用于分割页面和分割连接线的标记字符串
	private String sDelim = "\u5f4f\u5683\u755e";
	
	public String getFlowName() {
		return flowName;
	}

	public String getInitPhase() {
		return initPhase;
	}

	public String getFlowNo() {
		return flowNo;
	}

	/**
	 * This returns null whenever the stored length is zero, whatever viewFile holds.
	 */
	public InputStream getViewFile() {
		if (viewFileLength == 0)
			return null;
		else
			return viewFile;
	}

	/**
	 * @param FlowNo
	 */
	public FlowCatalogInfo(String FlowNo) {
		super();
		this.flowNo = FlowNo;
		
		String sql = "select flowname,flowtype,initphase,viewfile,viewfilelength from FLOW_CATALOG where flowNo = ?" ;
		
		PreparedStatement ps = null;
		try{
			Transaction Sqlca = SQLConnector.getConn();
			ps = Sqlca.getConnection().prepareStatement(sql);
			ps.setString(1, flowNo);
			ASResultSet rs = new ASResultSet(ps.executeQuery());
			if (rs.next()){
				flowName = rs.getString("flowname");
				flowType= rs.getString("flowtype");
				initPhase = rs.getString("initphase");
				viewFileLength = rs.getInt("viewfilelength");
				viewFile = rs.getBinaryStream("viewfile");
				
				if (viewFileLength > 0) {
					String sTemp = "";
					// The buffer is sized by the stored length. Chunks are decoded and appended
					// until read returns zero or less.
					byte[] bb = new byte[viewFileLength];
					int iByte = 0;
					while ((iByte = viewFile.read(bb)) > 0)
								sTemp += new String(bb, 0, iByte, "GBK");
					viewFile  = new ByteArrayInputStream(sTemp.trim().getBytes("UTF-8"));//与XMLEncoder写出的声明编码一致
				} else
					viewFile = null;
			}
			rs.getStatement().close();
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			try { if (ps != null) ps.close(); } catch (SQLException e) {}
		}
	}
		
    /**
     * Recreate the object from the view file.
     * @throws IOException
     */
    @SuppressWarnings("resource")
	public Object readFile() throws IOException {
        // readFile decodes from the current viewFile. The decoder reads the stream to its end and
        // closes it, so a second call has nothing left to read.
        return readObject(viewFile);
    }

    /**
     * @param in
     *            InputStream to read from.
     * @return Object the result.
     */
    @SuppressWarnings("deprecation")
	private Object readObject(InputStream in) {
        XMLDecoder dec = new XMLDecoder(in);
        if (dec != null) {
            Object obj = dec.readObject();
            dec.close();
            return obj;
        }

        return null;
    }
    
	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}

}
