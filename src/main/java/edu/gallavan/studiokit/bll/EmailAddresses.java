package edu.gallavan.studiokit.bll;

/**
 * Typed collection of EmailAddress records.
 */
public class EmailAddresses extends DtoEnumerable<EmailAddress> {}
