package jp.co.cyvolor.evsupport_eu.other

enum class LocalDatabase{
    loggedOut,
    loggingIn,
    loggedOutToLogin,
    loggedInToMain,
    loggedIn,
    /**
     * Backticks keep init read as an entry name, not an initializer block.
     */
    `init`,
    forgotPassword,
    welcome,
    terms,
    policy,
    resetPasswordComplete,
    balance,
    loggingOut,
    guide,
    displayRepairNotePDF,
    guideLoggedOut,
    switchingApp,
    deleteCookies,
    guideUS
}
