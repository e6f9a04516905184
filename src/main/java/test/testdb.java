/*
 * Times how long getRow takes to copy a product query's rows into memory, then prints the quoted
 * list of first-column values that getRow leaves in Fields0.
 */
package test;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.database.SQLConnector;

import java.util.ArrayList;
import java.util.Date;

public class testdb {
	public static String Fields0 = "";
	/**
	 * Turns each row into a list of its column values as strings, with null replaced by an empty
	 * string, and quotes the first column into a comma-prefixed buffer; the column count is
	 * re-read from metadata for every row.
	 */
	public static ArrayList getRow(ASResultSet rs) throws Exception{
		ArrayList aRows = new ArrayList();	//返回数组列表
		StringBuffer sBuf = new StringBuffer();
		
		rs.getRow();
		while(rs.next())	//持续遍历结果集，直到为空
		{
			int iColCount = rs.getMetaData().getColumnCount();//返回列数
			ArrayList aRow = new ArrayList();
			
			//遍历每一个列
			for(int i=0;i<iColCount;i++)
				//如果没有对应，写入""
				aRow.add(rs.getString(i+1) == null ?"":rs.getString(i+1));
			
			sBuf.append(",'"+rs.getString(1)+"'");
			//把行集写入结果集
			aRows.add(aRow);
		}
		// Drops the leading comma, so rows with ids 7 and 9 give '7','9', while no rows leaves
		// Fields0 empty.
		Fields0=sBuf.length() > 0 ? sBuf.toString().substring(1) : "";
		return aRows;
	}

	public static void main(String[] args) {
	String sql="select product_b.bproductid,product_b.bankid,getbankname(product_b.bankid,'暂无银行名称') as  BankName,product_b.bproductname,getOrgProperty(product_b.bankid) as orgproperty,getProducttype(product_b.producttype) as protype,GetBankPic(product_b.bankid) as BankPic,product_b.introduce,GetAdvancedUser(product_b.bankid) as  AdvancedUser from product_b,org_info where 1=1  and substr(product_b.producttype,1,4) in(0100,0200,0300,099) and product_b.bankid = org_info.orgid order by product_b.updatetime desc" ;

	ASResultSet rs = null;
	try{
	Transaction  Sqlca=SQLConnector.getConn();
	rs=Sqlca.getASResultSet(sql);
	long btime=new Date().getTime();
	System.out.println("开始：");
	getRow(rs);
	long etime=new Date().getTime();
	System.out.println("运行："+(etime-btime));
	// The statement is reached through the result set and closed once timing and copying are done.
	rs.getStatement().close();
	System.out.println(Fields0);
	
	}catch(Exception e)
	{
	e.printStackTrace();
	}

	}

}
