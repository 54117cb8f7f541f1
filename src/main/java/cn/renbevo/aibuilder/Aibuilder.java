/*
 * Holds the mod id "aibuilder" and one SLF4J logger named after it, which AIModelConfig uses to
 * report file errors.
 */
package cn.renbevo.aibuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's id and logger.
 */
public class Aibuilder {
    public static final String MOD_ID = "aibuilder";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
}
