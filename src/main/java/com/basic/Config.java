/*
 * Looks up one key in database.properties on the classpath, reloading the file on every call; any
 * load failure prints a message and exits the JVM with status 1.
 */
package com.basic;

import java.io.InputStream;
import java.util.Properties;

/**
 * @function 读取配置文件信息
 */
public class Config {
	public static  String readValue(String key){
		Properties props=new Properties(); 
		try(InputStream in=Config.class.getResourceAsStream("/database.properties")){
			props.load(in);
			String value=props.getProperty(key);
			return value;
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("初始化配置文件出错，请检查");
			System.exit(1);
		}
		return null;
	}
}
