/*
 * Runs getMessageTitle on a sample reply and prints the resulting map.
 */
package com.example.education.util;

import java.util.Map;

public class test {

	public static void main(String[] args) {
		
		// Keys are single-quoted, which org.json's parser accepts; the list holds one entry.
		String lString = "{'message':'获取成功！','statusCode':'200','messageList':[{'mescontent':null,'mes_key':'834340f52a8d4929acee4ca22e1ca252','mac':'0a1b2c3d4e5f','mestitle':'威尔刚仿33威尔刚仿33威尔刚仿33'}]}";  
		Map<String, String> jjson = JsonUtil.getMessageTitle(lString);
		
		System.out.println(jjson);
	}

}
