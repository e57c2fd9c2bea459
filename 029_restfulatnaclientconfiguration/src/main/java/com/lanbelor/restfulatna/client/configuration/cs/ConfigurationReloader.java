package com.lanbelor.restfulatna.client.configuration.cs;

/**
 * Listener that callers register at a configuration (code system) whose audit settings it
 * follows; it marks the configuration as one to reload (callers test for its type).
 */
public class ConfigurationReloader {
}
