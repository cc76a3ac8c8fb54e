package ru.pelraro.logic.content;

import java.util.Locale;

import ru.pelraro.data.cmd.server.GetCloudInfoCommand;

/**
 * Turns the cloud info the server sent into the app's {@link UserMailCloudInfo}: the account type
 * and status words become the enum and the status flags.
 */
public class CloudInfoMapper {

    public UserMailCloudInfo map(GetCloudInfoCommand.CloudInfo info) {
        String status = info.getStatus() == null ? "" : info.getStatus().toLowerCase(Locale.US);
        boolean blocked = status.equals("blocked");
        boolean frozen = status.equals("frozen");
        boolean disabled = status.equals("disabled");
        boolean expired = status.equals("expired");
        boolean known = blocked || frozen || disabled || expired || status.equals("active");
        return new UserMailCloudInfo(info.hasAccount(), mapType(info.getAccountType()), !known, blocked, frozen,
                disabled, expired, info.getTotalSpace(), info.getUsedSpace());
    }

    private static UserMailCloudInfo.AccountType mapType(String type) {
        if ("free".equalsIgnoreCase(type)) {
            return UserMailCloudInfo.AccountType.FREE;
        }
        if ("paid".equalsIgnoreCase(type)) {
            return UserMailCloudInfo.AccountType.PAID;
        }
        return UserMailCloudInfo.AccountType.UNKNOWN;
    }
}
