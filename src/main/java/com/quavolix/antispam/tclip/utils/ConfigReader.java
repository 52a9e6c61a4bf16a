/*
 * Loads config.properties from the classpath once, when the class is first used, and serves its
 * values by key; get returns null for an absent key.
 */
package com.quavolix.antispam.tclip.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 读取classpath下的config.properties配置
 */
public class ConfigReader {
	private static final Logger logger = Logger.getLogger(ConfigReader.class);
	private static final Properties properties = new Properties();

	static {
		try (InputStream in = ConfigReader.class.getClassLoader()
				.getResourceAsStream("config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// A failed read is only logged, so afterwards every get returns null.
			logger.error("load config.properties occur an error", e);
		}
	}

	public static String get(String key) {
		return properties.getProperty(key);
	}
}
