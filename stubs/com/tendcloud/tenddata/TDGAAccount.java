package com.tendcloud.tenddata;

/**
 * Stand-in for TalkingData's player account: a record of the id, type and level the game sets.
 */
public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS
	}

	private String accountId;
	private AccountType accountType;
	private int level;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		accountType = type;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
