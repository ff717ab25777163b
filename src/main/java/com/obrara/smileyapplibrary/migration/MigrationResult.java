/*
 * Plain mutable holder filled by MigrationHelper.migrate; fullVersion defaults to false.
 */
package com.obrara.smileyapplibrary.migration;

/**
 * What the first-start migration found.
 */
public class MigrationResult {

    public boolean fullVersion;
}
