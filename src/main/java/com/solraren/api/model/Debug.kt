/*
 * Debug entry point exposed as CSQ.debug; it has no members yet.
 */
package com.solraren.api.model

public class Debug
