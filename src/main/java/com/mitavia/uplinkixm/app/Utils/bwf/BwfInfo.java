/*
 * Plain mutable holder for broadcast-wave metadata, with one getter and setter per field and no
 * logic between them. Its fields match most of those kept by RcRiffBextChunk, plus a country code
 * and an organisation code.
 */
package com.mitavia.uplinkixm.app.Utils.bwf;

import java.math.BigInteger;

public class BwfInfo {

	private String description;
	private String originator;
	private String originatorReference;
	private String originationDate;
	private String originationTime;
	/**
	 * Held as BigInteger because RcRiffBextChunk reads this field as a 64-bit unsigned value,
	 * which can exceed the range of a signed long.
	 */
	private BigInteger originationTimeReference;
	/**
	 * Defaults to 0 here, while RcRiffBextChunk starts at 1 and rejects values outside 0 to 65535.
	 */
	private int version;
	private String codingHistory;
	private String countryCode;
	private String organisationCode;

	public String getDescription() {
		return description;
	}
	/**
	 * Setters store values as given, with no trimming or length check; RcRiffBextChunk trims text
	 * and throws RcBwfException when, for example, a description exceeds 256 characters.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	public String getOriginator() {
		return originator;
	}
	public void setOriginator(String originator) {
		this.originator = originator;
	}
	public String getOriginatorReference() {
		return originatorReference;
	}
	public void setOriginatorReference(String originatorReference) {
		this.originatorReference = originatorReference;
	}
	public String getOriginationDate() {
		return originationDate;
	}
	public void setOriginationDate(String originationDate) {
		this.originationDate = originationDate;
	}
	public String getOriginationTime() {
		return originationTime;
	}
	public void setOriginationTime(String originationTime) {
		this.originationTime = originationTime;
	}
	public BigInteger getOriginationTimeReference() {
		return originationTimeReference;
	}
	public void setOriginationTimeReference(BigInteger originationTimeReference) {
		this.originationTimeReference = originationTimeReference;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getCodingHistory() {
		return codingHistory;
	}
	public void setCodingHistory(String codingHistory) {
		this.codingHistory = codingHistory;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getOrganisationCode() {
		return organisationCode;
	}
	public void setOrganisationCode(String organisationCode) {
		this.organisationCode = organisationCode;
	}
}
