-- 流程设计器的表（缺少时创建）
CREATE TABLE IF NOT EXISTS FLOW_CATALOG (
	FLOWNO VARCHAR(32) PRIMARY KEY,
	FLOWNAME VARCHAR(80),
	FLOWTYPE VARCHAR(32),
	INITPHASE VARCHAR(32),
	VIEWFILE BLOB,
	VIEWFILELENGTH INT,
	GROUPTITLES VARCHAR(400)
);
CREATE TABLE IF NOT EXISTS FLOW_MODEL (
	FLOWNO VARCHAR(32),
	PHASENO VARCHAR(32),
	PHASENAME VARCHAR(80),
	PHASEDESCRIBE VARCHAR(400),
	INITSCRIPT VARCHAR(4000),
	ACTIONSCRIPT VARCHAR(4000),
	PRESCRIPT VARCHAR(4000),
	POSTSCRIPT VARCHAR(4000),
	PRIMARY KEY (FLOWNO, PHASENO)
);
CREATE TABLE IF NOT EXISTS FLOW_TASK (
	SERIALNO VARCHAR(32) PRIMARY KEY,
	OBJECTNO VARCHAR(32),
	FLOWNO VARCHAR(32),
	PHASENO VARCHAR(32),
	PHASENAME VARCHAR(80),
	BEGINTIME VARCHAR(20),
	RELATIVESERIALNO VARCHAR(32),
	CLIENTX INT,
	CLIENTY INT,
	WIDTH INT,
	HEIGHT INT,
	GROUPINFO VARCHAR(4000)
);
-- test.testdb 查询的产品与机构
CREATE TABLE IF NOT EXISTS ORG_INFO (
	ORGID VARCHAR(32) PRIMARY KEY,
	ORGNAME VARCHAR(80),
	ORGPROPERTY VARCHAR(32),
	BANKPIC VARCHAR(200),
	ADVANCEDUSER VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS PRODUCT_B (
	BPRODUCTID VARCHAR(32) PRIMARY KEY,
	BANKID VARCHAR(32),
	BPRODUCTNAME VARCHAR(80),
	PRODUCTTYPE VARCHAR(32),
	INTRODUCE VARCHAR(400),
	UPDATETIME VARCHAR(20)
);
CREATE ALIAS IF NOT EXISTS GETBANKNAME AS $$
String getBankName(java.sql.Connection conn, String orgId, String defaultName) throws java.sql.SQLException {
	java.sql.PreparedStatement ps = conn.prepareStatement("select orgname from org_info where orgid = ?");
	ps.setString(1, orgId);
	java.sql.ResultSet rs = ps.executeQuery();
	return rs.next() && rs.getString(1) != null ? rs.getString(1) : defaultName;
} $$;
CREATE ALIAS IF NOT EXISTS GETORGPROPERTY AS $$
String getOrgProperty(java.sql.Connection conn, String orgId) throws java.sql.SQLException {
	java.sql.PreparedStatement ps = conn.prepareStatement("select orgproperty from org_info where orgid = ?");
	ps.setString(1, orgId);
	java.sql.ResultSet rs = ps.executeQuery();
	return rs.next() ? rs.getString(1) : null;
} $$;
CREATE ALIAS IF NOT EXISTS GETBANKPIC AS $$
String getBankPic(java.sql.Connection conn, String orgId) throws java.sql.SQLException {
	java.sql.PreparedStatement ps = conn.prepareStatement("select bankpic from org_info where orgid = ?");
	ps.setString(1, orgId);
	java.sql.ResultSet rs = ps.executeQuery();
	return rs.next() ? rs.getString(1) : null;
} $$;
CREATE ALIAS IF NOT EXISTS GETADVANCEDUSER AS $$
String getAdvancedUser(java.sql.Connection conn, String orgId) throws java.sql.SQLException {
	java.sql.PreparedStatement ps = conn.prepareStatement("select advanceduser from org_info where orgid = ?");
	ps.setString(1, orgId);
	java.sql.ResultSet rs = ps.executeQuery();
	return rs.next() ? rs.getString(1) : null;
} $$;
-- 产品类别没有名称表，按编码显示
CREATE ALIAS IF NOT EXISTS GETPRODUCTTYPE AS $$
String getProductType(String productType) {
	return productType;
} $$;
