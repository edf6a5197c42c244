/*
 * Declares one enum whose constants serve as message identifiers for the client's displayed text.
 * The enum has no fields, constructors or methods of its own, so each constant carries only what
 * every Java enum gets: its name(), an ordinal() taken from its position, and ordering through
 * compareTo. Most constants start with a prefix separated from the rest by an underscore, while
 * shared words such as ok or cancel have no prefix. The groups are a naming convention only: the
 * compiler relates no constant to another, and values() lists them in the order written.
 */
package com.norvidor.client.i18n;

/**
 * 
 *  Parte del modulo de Internacionalizacion.
 *  
 */

public enum I18N {

	// Commonly used messages
	copyright,
	primaryUrl,
	help,
	about,
	ETrader_notice,
	languageChangeNotice,
	supportMail,
	supportPhone,
	contactSupport,
	systemError,
	unauthorizedOperation,
	errorDetails,
	/**
	 * Each constant is a single instance per class loader, so code can compare constants with ==
	 * and switch on them. Inside a switch the constants are written unqualified, as case accept:.
	 * A switch over an enum throws NullPointerException when the selector is null.
	 */
	accept,
	reject,
	apply,
	query,
	confirm,
	cancel,
	resetValues,
	close,
	decline,
	copy,
	copyAll,
	copySelection,
	error,
	execute,
	exit,
	/**
	 * name() returns the identifier exactly as declared, so ok yields "ok". I18N.valueOf is
	 * case-sensitive: it throws IllegalArgumentException for "OK" or any text that matches no
	 * constant, and NullPointerException for a null argument.
	 */
	ok,
	yes,
	no,
	doNotConfirm,
	postponeConfirmation,

	/**
	 * pending, accepted, declined and timeout are separate constants from the accept and decline
	 * actions above. The enum holds no link between an action and its result, so any mapping from
	 * one to the other has to be written wherever it is needed.
	 */
	pending,
	accepted,
	declined,
	timeout,
	derivedOperations,

	sent,
	received,

	/**
	 * buy and sell here are distinct from OperationSelection_buy, PositionReportView_buy and
	 * PrivateBlotterView_msg_buy further down. They share a trailing word but are different
	 * constants with different name() strings, and equals between them is false. Choosing one over
	 * another selects a different entry, even if their texts happen to match.
	 */
	buy,
	sell,
	market,
	contract,
	buyOperation,
	sellOperation,
	cancelled,
	account,

	// Tooltips for common actions
	genericViewConfiguration,
	viewConfiguration,
	exportToCsv,
	export,
	clearSelection,
	resetToDefault,
	search,

	errorExecutingAction,
	operationSuccessful,
	validatingData,
	requestImpossible,
	/**
	 * requestImpossible and requestImpossibleFor differ only by name. The enum records no argument
	 * count or format for either, so whatever supplies the text for each must keep the two entries
	 * in line with how callers use them.
	 */
	requestImpossibleFor,

	/* EXCEPCIONES */
	fileCreationFailed,
	/**
	 * Comments inside the constant list, such as the block comment above, have no effect on the
	 * enum. They add no grouping, ordinal or name, and the constants under them behave like every
	 * other constant.
	 */
	failedToCreateLogfile,

	cancelOnDisconnect,
	/**
	 * pick_color mixes lower case with an underscore, and name() returns "pick_color" unchanged.
	 * Where a prefix is read as the text before the first underscore, this constant yields "pick",
	 * just as Login_username yields "Login". The underscore alone therefore does not show which
	 * names belong to a screen group.
	 */
	pick_color,

	// Login
	Login_username,
	Login_password,
	Login_selectConfigFile,
	Login_enableCancelOnDisconnect,
	Login_selectOther,
	Login_config,

	/**
	 * Constants declared side by side form a contiguous ordinal range.
	 * EnumSet.range(Login_connection, Login_passwordExpiration_message) selects exactly this
	 * connection block, with both ends included. Moving a constant out of the block, or adding an
	 * unrelated one inside it, changes what such a range returns.
	 */
	Login_connection,
	Login_connect,
	Login_disconnect,
	Login_changePassword,
	Login_connecting,
	Login_disconnecting,
	Login_connectionFailed,
	Login_disconnectionFailed,
	Login_configFileValidation,
	Login_cannotReadConfigFile,
	Login_userPasswordValidation,
	Login_configFilesOnly,
	Login_userAndPasswordMandatory,
	Login_passwordExpiration_title,
	/**
	 * The _title and _message keys for password expiration are two independent constants. Nothing
	 * ties them together, so each must be looked up on its own.
	 */
	Login_passwordExpiration_message,

	// System preferences
	VersionUpdate_title,
	VersionUpdate_success,
	VersionUpdate_failure,

	ChangePassword_title,
	ChangePassword_currentPassword,
	ChangePassword_newPassword,
	ChangePassword_repeatNewPassword,
	ChangePassword_errorChangingPassword,
	ChangePassword_errorConnectingToPasswordService,
	ChangePassword_err_emptyValue,
	ChangePassword_err_valuesMismatch,
	ChangePassword_err_valueMachesOld,
	ChangePassword_err_valueUnsecure,
	/**
	 * The numbered requirement keys run from _1 to _4 only. A name built as
	 * "ChangePassword_requirements_" + n resolves through valueOf for n = 1, 2, 3 or 4. For n = 0
	 * or 5 it throws IllegalArgumentException, so a fifth requirement needs a new constant here.
	 */
	ChangePassword_requirements_1,
	ChangePassword_requirements_2,
	ChangePassword_requirements_3,
	ChangePassword_requirements_4,
	/**
	 * These password rule keys have no prefix, unlike the ChangePassword_ keys just above them.
	 * They sit in the same run of ordinals, but EnumSet.range from ChangePassword_title to
	 * ChangePassword_requirements_4 leaves them out.
	 */
	passwordMinLength,
	passwordOneLowerLetter,
	passwordOneUpperLetter,
	passwordOneNumber,
	passwordOneNonAlphaChar,
	passwordHistorySize,

	ConnectivityCheck_title,
	ConnectivityCheck_results,

	ConfigManagement_title,
	ConfigManagement_targetUser,
	ConfigManagement_errorConfigInfo,
	ConfigManagement_successConfigInfo,
	ConfigManagement_successConfig,
	ConfigManagement_errorConfig,
	ConfigManagement_errorConfigNotFound,
	ConfigManagement_confirmOverwrite,
	ConfigManagement_existingConfigDetected,
	ConfigManagement_errorConfigInvalidUser,
	ConfigManagement_errorConfigInvalidUserTitle,

	MainView_forcedDisconnection,
	MainView_hideToolbar_actionName,
	MainView_hideToolbar_actionDescription,
	// Menu principal sistema
	MainView_basicMenuBar_systemMenu,
	/**
	 * The _mnemonic constant is a separate entry next to the menu label. The enum holds only the
	 * identifier, with no character or key code attached.
	 */
	MainView_basicMenuBar_systemMenu_mnemonic,
	MainView_basicMenuBar_systemMenu_connectionAdmin,
	MainView_basicMenuBar_systemMenu_exit,
	MainView_basicMenuBar_systemMenu_exit_confirmation,
	MainView_basicMenuBar_systemMenu_exit_pleaseConfirm,
	MainView_basicMenuBar_systemMenu_exit_error,

	// Menu Preferencias
	MainView_basicMenuBar_preferencesMenu,
	MainView_basicMenuBar_preferencesMenu_editUserPreferences,
	MainView_basicMenuBar_preferencesMenu_savingUserPreferences,
	MainView_basicMenuBar_preferencesMenu_errorSavingUserPreferences,
	MainView_basicMenuBar_preferencesMenu_savedUserPreferences,
	MainView_basicMenuBar_preferencesMenu_saveViewLayout,
	MainView_basicMenuBar_preferencesMenu_resetViewLayout,
	MainView_basicMenuBar_preferencesMenu_resetViewLayout_confirmation,
	MainView_basicMenuBar_preferencesMenu_resetViewLayout_pleaseConfirm,
	MainView_basicMenuBar_preferencesMenu_resetViewLayout_resetting,
	MainView_basicMenuBar_preferencesMenu_resetViewLayout_success,
	MainView_basicMenuBar_preferencesMenu_resetViewLayout_failure,
	MainView_basicMenuBar_preferencesMenu_setExcelPreferences,
	
	// Menu de manejo de Vistas, es el que maneja las perspectivas
	MainView_basicMenuBar_perspectiveMenu,
	MainView_basicMenuBar_perspectiveMenu_addPerspective,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_newPerspective,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_addingPerspective,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_duplicatingPerspective,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_renamingPerspective,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_enterName,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_mustEnterName,
	MainView_basicMenuBar_perspectiveMenu_addPerspective_nameMustBeUnique,

	/**
	 * Longer names add more segments after the prefix:
	 * MainView_basicMenuBar_perspectiveMenu_deletePerspective has four underscore-separated parts.
	 * Java puts no limit on this, and only the full identifier counts for name(), valueOf and
	 * equality.
	 */
	MainView_basicMenuBar_perspectiveMenu_deletePerspective,
	MainView_basicMenuBar_perspectiveMenu_duplicatePerspective,
	MainView_basicMenuBar_perspectiveMenu_renamePerspective,
	MainView_basicMenuBar_perspectiveMenu_hidePerspective,
	MainView_basicMenuBar_perspectiveMenu_detachPerspective,
	MainView_basicMenuBar_perspectiveMenu_attachPerspective,
	MainView_basicMenuBar_perspectiveMenu_setDefaultPerspective,

	// Menu de manejo de visualizadores
	MainView_basicMenuBar_viewsMenu,

	// Menu mostrar
	MainView_basicMenuBar_showMenu,

	// Menu de toolbar
	MainView_basicMenuBar_showMenu_toobar,
	// Menu de confirmaciones de giveups
	MainView_basicMenuBar_showMenu_giveupConfirms,
	// Menu de confirmaciones de blocktrades
	MainView_basicMenuBar_showMenu_blocktradeConfirms,
	// Menu de confirmaciones de cancelaciones
	MainView_basicMenuBar_showMenu_cancellationConfirms,
	// Menu de confirmaciones de negocios
	MainView_basicMenuBar_showMenu_tradeConfirms,
	// Menu de pedidos de QUOTE
	MainView_basicMenuBar_showMenu_RfqRequests,
	// Menu de confirmaciones de QUOTE
	MainView_basicMenuBar_showMenu_RfqConfirms,

	// Menu de tools
	MainView_basicMenuBar_toolsMenu,
	// Menu de tools
	MainView_basicMenuBar_toolsMenu_allocations,
	// Menu de tools
	MainView_basicMenuBar_toolsMenu_giveups,
	// Menu de tools
	MainView_basicMenuBar_toolsMenu_rfqDialog,
	// Menu de tools
	MainView_basicMenuBar_toolsMenu_cancellations,

	// Preferencias de usuario
	GlobalPrefsEditor,
	/**
	 * GlobalPrefsEditor is both a bare constant and the prefix of every key after it. The bare
	 * constant is a separate entry, and valueOf("GlobalPrefsEditor") returns it rather than any of
	 * the prefixed keys.
	 */
	GlobalPrefsEditor_preferences,
	GlobalPrefsEditor_views,
	GlobalPrefsEditor_contracts,
	GlobalPrefsEditor_contractDepth,
	GlobalPrefsEditor_orderEntry,
	GlobalPrefsEditor_others,
	GlobalPrefsEditor_general,
	GlobalPrefsEditor_logs,
	GlobalPrefsEditor_lang,
	GlobalPrefsEditor_tuning,
	GlobalPrefsEditor_excel_contrib,
	GlobalPrefsEditor_trades,
	GlobalPrefsEditor_orders,
	GlobalPrefsEditor_cancelOnDisconnect,
	GlobalPrefsEditor_alerts,
	GlobalPrefsEditor_news,
	GlobalPrefsEditor_rules,

	GlobalPrefsEditor_contracts_contractView,
	GlobalPrefsEditor_contracts_table,
	GlobalPrefsEditor_contracts_table_contractTableColors,
	GlobalPrefsEditor_contracts_table_bestPriceColor,
	GlobalPrefsEditor_contracts_table_worstPriceColor,
	GlobalPrefsEditor_contracts_table_productBgColor,
	GlobalPrefsEditor_contracts_table_default_color_and_alignment,
	GlobalPrefsEditor_contracts_table_decimalsDisclaimer,
	GlobalPrefsEditor_contracts_table_colname,
	GlobalPrefsEditor_contracts_table_textColor,
	GlobalPrefsEditor_contracts_table_backgroundColor,
	GlobalPrefsEditor_contracts_table_alignment,
	GlobalPrefsEditor_contracts_table_decimals,
	GlobalPrefsEditor_contracts_table_clickHereToChangeColor,
	GlobalPrefsEditor_contracts_table_defaultOptions,
	GlobalPrefsEditor_contracts_table_defaultOptions_text,
	GlobalPrefsEditor_contracts_table_defaultOptions_reset,

	GlobalPrefsEditor_contracts_contractList,
	GlobalPrefsEditor_contracts_contractList_update,
	GlobalPrefsEditor_contracts_contractList_allowAutoUpdate,
	GlobalPrefsEditor_contracts_contractList_autoUpdateText,

	GlobalPrefsEditor_contracts_sounds,
	GlobalPrefsEditor_contracts_sounds_title,
	GlobalPrefsEditor_contracts_sounds_enableSounds,
	GlobalPrefsEditor_contracts_sounds_text,
	GlobalPrefsEditor_contracts_sounds_contractName,
	GlobalPrefsEditor_contracts_sounds_enableSound,
	GlobalPrefsEditor_contracts_sounds_enableSound_trade,
	GlobalPrefsEditor_contracts_sounds_selectAll,
	GlobalPrefsEditor_contracts_sounds_deselectAll,


	GlobalPrefsEditor_contractDepth_title,
	GlobalPrefsEditor_contractDepth_depthView_title,
	GlobalPrefsEditor_contractDepth_instView_title,
	GlobalPrefsEditor_contractDepth_depth,
	GlobalPrefsEditor_contractDepth_visibleDepth,
	GlobalPrefsEditor_contractDepth_maxAvailable,
	GlobalPrefsEditor_contractDepth_disclaimer,
	GlobalPrefsEditor_contractDepth_disclaimer2,
	GlobalPrefsEditor_contractDepth_priceGrouping,
	/**
	 * The three depth error keys differ only in their last segment. The enum holds no limits for
	 * depth, so a validating caller must pick the matching key itself.
	 */
	GlobalPrefsEditor_contractDepth_error_negativeDepth,
	GlobalPrefsEditor_contractDepth_error_DepthTooGreat,
	GlobalPrefsEditor_contractDepth_error_DepthFormatIncorrect,
	GlobalPrefsEditor_cancelOnDisconnect_title,
	GlobalPrefsEditor_cancelOnDisconnect_enableCancelOnDisconnect,
	GlobalPrefsEditor_cancelOnDisconnect_changeNotice,
	GlobalPrefsEditor_orderEntry_title,
	GlobalPrefsEditor_orderEntry_defaultValues,
	GlobalPrefsEditor_orderEntry_buttonsToHide,
	GlobalPrefsEditor_orderEntry_hideFields,
	GlobalPrefsEditor_orderEntry_eqvPriceField,
	GlobalPrefsEditor_orderEntry_eqvStopPriceField,
	GlobalPrefsEditor_orderEntry_book,
	GlobalPrefsEditor_orderEntry_book_text1,
	GlobalPrefsEditor_orderEntry_book_text2,
	GlobalPrefsEditor_orderEntry_book_text3,
	GlobalPrefsEditor_orderEntry_book_text4,
	GlobalPrefsEditor_orderEntry_cancelPrevious,
	GlobalPrefsEditor_orderEntry_cancelPrevious_text,
	GlobalPrefsEditor_orderEntry_cancelPrevious_text2,
	GlobalPrefsEditor_orderEntry_cancelConfirmation,
	GlobalPrefsEditor_orderEntry_cancelConfirmation_text,

	GlobalPrefsEditor_general_generalAppearance,
	GlobalPrefsEditor_general_desktopThemes,
	GlobalPrefsEditor_general_desktopThemes_Text,
	GlobalPrefsEditor_general_desktopThemes_selection,
	GlobalPrefsEditor_general_wheelUse,
	GlobalPrefsEditor_general_wheelUseText,
	GlobalPrefsEditor_general_wheelUseForPriceFields,
	GlobalPrefsEditor_general_wheelUseForSizeFields,
	GlobalPrefsEditor_general_wheelUseForVisibleSizeFields,

	GlobalPrefsEditor_logs_title,
	GlobalPrefsEditor_logs_applicationLogs,
	GlobalPrefsEditor_logs_level,
	GlobalPrefsEditor_logs_output,
	GlobalPrefsEditor_logs_fixLogs,
	GlobalPrefsEditor_logs_enableFixLogs,
	GlobalPrefsEditor_logs_enableProfiling,
	GlobalPrefsEditor_logs_enableProfilingMD,
	GlobalPrefsEditor_logs_enableProfilingPOS,
	GlobalPrefsEditor_logs_enableQueueTracing,
	GlobalPrefsEditor_logs_fixLogsDisclaimer,
	GlobalPrefsEditor_logs_delayTrackingTitle,
	GlobalPrefsEditor_logs_delayTrackingOrders,
	GlobalPrefsEditor_logs_delayTrackingMarketData,

	GlobalPrefsEditor_lang_applicationLang,
	GlobalPrefsEditor_lang_Language,

	GlobalPrefsEditor_tuning_view,
	GlobalPrefsEditor_tuning_strategy,
	/**
	 * Upper-case suffixes such as MAX_SIZE and DELAY are returned by name() exactly as written.
	 * valueOf("GlobalPrefsEditor_tuning_strategy_max_size") throws IllegalArgumentException,
	 * because only the exact case matches.
	 */
	GlobalPrefsEditor_tuning_strategy_MAX_SIZE,
	GlobalPrefsEditor_tuning_strategy_DELAY,
	GlobalPrefsEditor_tuning_strategy_PEDIOD,

	GlobalPrefsEditor_excel_contrib_button,
	GlobalPrefsEditor_excel_contrib_title,

	GlobalPrefsEditor_orders_maxStoreSizeTitle,
	GlobalPrefsEditor_orders_maxStoreSize,
	GlobalPrefsEditor_orders_maxStoreSize_text,

	GlobalPrefsEditor_alerts_title,
	GlobalPrefsEditor_alerts_tradesGeneratedByMe,
	GlobalPrefsEditor_alerts_tradesWithAccounts,
	GlobalPrefsEditor_alerts_tradesInSegments,
	GlobalPrefsEditor_alerts_tradesOncontracts,
	GlobalPrefsEditor_alerts_instructions,
	GlobalPrefsEditor_alerts_soleTerminalInstructions,
	GlobalPrefsEditor_alerts_allSegments,
	GlobalPrefsEditor_alerts_allAccounts,
	GlobalPrefsEditor_alerts_missingAccounts,
	GlobalPrefsEditor_alerts_missingSegments,
	GlobalPrefsEditor_alerts_missingInstruments,

	GlobalPrefsEditor_news_title,
	GlobalPrefsEditor_news_sound,
	GlobalPrefsEditor_news_enable_sound,
	
	GlobalPrefsEditor_savingPreferences,

	// Botons de toolbar
	MainView_Toolbar_increaseFont,
	MainView_Toolbar_decreaseFont,
	MainView_Toolbar_news, 
	MainView_Toolbar_goAway, 
	MainView_Toolbar_connections,
	MainView_Toolbar_linktoExcel,
	MainView_Toolbar_changeTo,
	MainView_Toolbar_cancelOnDisconnect, 

	replacePerspective_areYouSure,
	replacePerspective_replacingView,
	replacePerspective_MaxNumberReached, 
	replacePerspective_replaceFailed,
	replacePerspective_noViewSelected,
	MaxOrderSizeAmount,

	// VISTAS
	ProductsViewImpl, 
	/**
	 * These constants are spelled like class names, but the enum holds no reference to any class.
	 * Renaming a class leaves its constant unchanged, so a lookup that builds a key from a class's
	 * simple name only matches while both spellings stay the same.
	 */
	ProductDepthViewImpl, 
	OrderViewImpl,
	OrderStoreViewImpl, 
	UserQueriesViewImpl, 
	LogsViewImpl,
	AccountSelectionViewImpl,
	JFreeChartViewImpl,
	NewsViewImpl, 
	BlotterViewImpl, 
	PrivateBlotterViewImpl, 
	MarketsViewImpl,
	AccountReportViewImpl,
	PositionReportViewImpl,

	ConnectionStatus_Connected,
	ConnectionStatus_Disconnected, 
	/**
	 * ConnectionStatus_Connection_Problem contains one more underscore than its neighbours. Its
	 * text after the first underscore is therefore "Connection_Problem", not "Problem".
	 */
	ConnectionStatus_Connection_Problem,
	ConnectionStatus_Unknown,

	// Common
	font,
	// Cuadro de dialogo de cancelacion de ordenes
	CancelOrdersDialog_orderCancellation,
	/**
	 * Trailing spaces after some commas, as after CancelOrdersDialog_selectCancellationCriteria,
	 * are only whitespace and do not change names or ordinals.
	 */
	CancelOrdersDialog_selectCancellationCriteria, 
	CancelOrdersDialog_account, 
	CancelOrdersDialog_orderType,
	CancelOrdersDialog_contracts, 
	CancelOrdersDialog_segment,
	CancelOrdersDialog_cancelling,
	CancelOrdersDialog_cancellationFailed,
	CancelOrdersDialog_segmentSuspented,
	CancelOrdersDialog_accountInvalid,
	CancelOrdersDialog_segmentIs,

	orderCancellation_title, 
	orderCancellation_noContractSelected, 
	orderCancellationByAccount_title, 
	orderCancellationByAccount_noAccountSelected, 
	orderCancellationByAccount_noOrdersToCancel,
	contractSelectionDialog_title,
	contractSelectionDialog_selectContracts,
	contractSelectionDialog_contractsNotInView,
	contractSelectionDialog_ignoredContracts,
	contractSelectionDialog_newcontracts,
	contractSelectionDialog_nonexistentContract,
	contractSelectionDialog_addingContract, 

	accountSelection_tooltip,

	// Selection of the displayed accounts in a view
	accountSelectionDialog_title,
	accountSelectionDialog_account, 
	accountSelectionDialog_selectAccount,
	accountSelectionDialog_invalidAccount, 
	accountSelectionDialog_validatingAccount, 

	// Color Selection textos
	colorSelection_title,

	//	ProductsView row context menu items
	ProductsView_addRowAfter,
	ProductsView_addFirstRow,
	ProductsView_addRowBefore,
	ProductsView_deleteRow,
	ProductsView_orderRows,
	ProductsView_orderBySection,
	ProductsView_aggregatedDepth,
	ProductsView_showDepth,
	ProductsView_depth,
	ProductsView_showProductSelectionView,
	ProductsView_showProductSearchDialog,
	ProductsView_changecolumnProperties,
	ProductsView_changeRowProperties,
	ProductsView_replaceOrder,

	ProductsView_changeRowHeight,
	ProductsView_increaseRowHeight,
	ProductsView_decreaseRowHeight,

	ProductsView_changeAligncolumn,
	ProductsView_changeBgColorColumn,
	ProductsView_changeFgColorColumn,

	ProductsView_leftColumnAlign,
	ProductsView_rightColumnAlign,
	ProductsView_centerColumnAlign,
	ProductsView_cleanConfiguration,
	ProductsView_confirmCleanConfiguration,
	ProductsView_selectAccount,
	ProductsView_addingContract,
	ProductsView_error_nonexistentContract,
	ProductsView_error_contractAlreadyInTable,
	ProductsView_deletingRow,
	ProductsView_removingRow,
	ProductsView_error_deletingRow_noSelection,
	ProductsView_error_removingRow_noSelection,

	// ProductsView
	ProductsView_title,
	/**
	 * ProductsView_title sits under the ProductsView comment. The ProductTypesSelectionDialog_ and
	 * OperationSelection_ keys that follow carry other prefixes, though they continue the same run
	 * of ordinals.
	 */
	ProductTypesSelectionDialog_title,
	ProductTypesSelectionDialog_segment,
	ProductTypesSelectionDialog_contractTypes,
	ProductTypesSelectionDialog_product,
	ProductTypesSelectionDialog_getProducts,
	ProductTypesSelectionDialog_getProducts_tooltip,
	ProductTypesSelectionDialog_enterViewTitle,
	ProductTypesSelectionDialog_error_segmentAndContractTypeRequired,
	ProductTypesSelectionDialog_error_title,
	ProductTypesSelectionDialog_error_titleRequired,
	OperationSelection_bid,
	OperationSelection_offer,
	OperationSelection_buy,
	OperationSelection_sell,
	OperationSelection_bid_out,
	OperationSelection_offer_out,
	OperationSelection_cancel_by_account,
	OperationSelection_cancel_account,
	OperationSelection_blockTrade,
	OperationSelection_rfq,
	
	// Order Panel
	OrderPanelInterface_account,
	OrderPanelInterface_accountCvsa,
	OrderPanelInterface_price,
	OrderPanelInterface_rate,
	OrderPanelInterface_repoRate,
	OrderPanelInterface_book,
	OrderPanelInterface_cancelPrevious,
	OrderPanelInterface_orders,
	OrderPanelInterface_cancelAll,
	OrderPanelInterface_quantity,
	OrderPanelInterface_tif,
	OrderPanelInterface_tab,
	OrderPanelInterface_stopPrice,
	OrderPanelInterface_bidAccount,
	OrderPanelInterface_offerAccount,
	OrderPanelInterface_newAccount,
	OrderPanelInterface_icebergString,
	OrderPanelInterface_icebergSizeString,
	OrderPanelInterface_cpxString,
	OrderPanelInterface_eqvPrice,
	OrderPanelInterface_eqvStopPrice,

	OrderPanelInterface_error_enterCuit,
	OrderPanelInterface_error_enterOwnership,
	OrderPanelInterface_error_selectRofexAccount,
	OrderPanelInterface_error_wrongIdType,
	OrderPanelInterface_error_enterRofexAccount,

	OrderPanelInterface_error_mervalAccountIncorrect, 
	OrderPanelInterface_error_mervalAccountNoValue, 
	OrderPanelInterface_error_cuitIncorrect, 
	OrderPanelInterface_error_cuitNovalue,
	OrderPanelInterface_creatingAccount, 
	OrderPanelInterface_sendingOrder, 
	OrderPanelInterface_priceValidation, 
	OrderPanelInterface_quantityValidation, 
	OrderPanelInterface_error_expirationDateInvalid, 
	OrderPanelInterface_error_maxConcurrentRequestsReached,
	OrderPanelInterface_error_requestInProgress,

	OrderPanelInterface_error_CPX_orderType,
	OrderPanelInterface_error_CPX_UDN,
	OrderPanelInterface_error_invalidAccount,
	OrderPanelInterface_error_exitingCvsaAccount,
	OrderPanelInterface_error_server_aliasAlreadySet, 
	OrderPanelInterface_error_server_aliasAlreadyUsed, 
	OrderPanelInterface_error_server_thisAliasAlreadyUsed, 
	OrderPanelInterface_error_server_aliasInvalidValue, 
	OrderPanelInterface_error_server_cuitInvalidValue, 
	OrderPanelInterface_error_server_cuitMissing, 
	OrderPanelInterface_error_server_ownershipMissing, 
	OrderPanelInterface_error_server_marketSegmentNotFound,
	OrderPanelInterface_error_server_systemError,
	
	OrderPanelInterface_error_emptyTifField,
	OrderPanelInterface_error_emptyPriceField,
	OrderPanelInterface_error_emptyStopPriceField,
	OrderPanelInterface_error_emptySizeField,
	OrderPanelInterface_error_emptyAccountField,
	OrderPanelInterface_error_emptyBlockTradeAccountFields, 
	/**
	 * Warnings and errors share the OrderPanelInterface_ prefix and differ only in the _warning_
	 * or _error_ segment. The enum carries no severity, so the code that shows a message decides
	 * how to present it.
	 */
	OrderPanelInterface_warning_pricehigherThanOffer,
	OrderPanelInterface_warning_priceLowerThanBid,
	OrderPanelInterface_warning_rateLowerThanOffer,
	OrderPanelInterface_warning_rateHigherThanBid,


	OrderPanelInterface_error_invalidQuantity,
	OrderPanelInterface_error_erroneousQuantity,
	OrderPanelInterface_error_specifiedQuantityInvalid,
	OrderPanelInterface_error_specifiedQuantityNotPositive,
	OrderPanelInterface_error_specifiedQuantityLowerThanMinQty,
	OrderPanelInterface_warning_noSizeTickConfigured,
	OrderPanelInterface_error_specifiedQuantityNotTickMultiple,
	OrderPanelInterface_warning_orderQuantityTruncation,
	OrderPanelInterface_warning_orderPriceTruncation,
	OrderPanelInterface_error_priceNotTickMultiple,
	OrderPanelInterface_error_invalidPrice,
	OrderPanelInterface_error_stopPriceNotTickMultiple,
	OrderPanelInterface_error_invalidStopPrice,



	// ProductSearchDialog
	ProductSearchDialog_searchContract,
	ProductSearchDialog_AddContract,
	ProductSearchDialog_contractAdded,
	ProductSearchDialog_contractHasBeenAdded,
	ProductSearchDialog_enterContractName,
	ProductSearchDialog_contractNotInTable,

	// contracts' Tooltips 
	ProductsView_tooltip_contractName,
	/**
	 * The contract tooltip keys use ProductsView_tooltip_, sharing the ProductsView_ prefix with
	 * the row menu keys declared well above them. An ordinal range that starts at
	 * ProductsView_addRowAfter cannot reach these keys without also taking in every key in
	 * between.
	 */
	ProductsView_tooltip_underlying,
	ProductsView_tooltip_instrumentType,
	ProductsView_tooltip_lastTradingDay,
	ProductsView_tooltip_maturityDate,
	ProductsView_tooltip_daysToSettlementDate,
	ProductsView_tooltip_strikePrice,
	ProductsView_tooltip_priceTick,
	ProductsView_tooltip_sizeTick,
	ProductsView_tooltip_priceDecimals,
	ProductsView_tooltip_sizeDecimals,
	ProductsView_tooltip_description,
	ProductsView_tooltip_currency,
	ProductsView_tooltip_issuer,
	ProductsView_tooltip_residualValue,
	ProductsView_tooltip_rate,
	ProductsView_tooltip_nominalValue,
	ProductsView_tooltip_issueDate,

	// menu contextual de la ventana de ordenes
	OrderStoreView_replaceSelection,
	OrderStoreView_cancelSelection,
	OrderStoreView_cancelAll,
	OrderStoreView_filters,
	OrderStoreView_clearFilters,
	OrderStoreView_refresh,

	// OrderStore
	OrderStoreView_error_canOnlyReplaceOneOrder,
	/**
	 * noOrderSelected and noOrdersSelected are separate entries, as is canOnlyReplaceOneOrder. The
	 * caller chooses between the singular and plural forms.
	 */
	OrderStoreView_error_noOrderSelected,
	OrderStoreView_error_noOrdersSelected,
	OrderStoreView_error_selectedOrderCannotBeReplaced,
	OrderStoreView_error_selectedOrderCannotBeCancelled,
	OrderStoreView_replacingOrder,
	OrderStoreView_cancellingOrder,
	OrderStoreView_filteringOn,
	OrderStoreView_filteringOff,
	// orders Tooltips 
	OrderStoreView_tooltip_orderType, 
	OrderStoreView_tooltip_contract, 
	OrderStoreView_tooltip_account,
	OrderStoreView_tooltip_market,
	OrderStoreView_tooltip_size,
	OrderStoreView_tooltip_date, 
	OrderStoreView_tooltip_status, 
	OrderStoreView_tooltip_price, 
	OrderStoreView_tooltip_stopPrice,

	// Logs View

	LogsView_orders, 
	LogsView_fills, 
	LogsView_all, 
	LogsView_logs,
	LogsView_export,
	LogsView_replacedBy,

	//	AbstractLogRecord
	AbstractLogRecord_WARNING,
	AbstractLogRecord_ORDER_ERROR,
	AbstractLogRecord_ORDER_UNCONFIRMED,
	AbstractLogRecord_ORDER_ACCEPTED,
	AbstractLogRecord_ORDER_ACTIVATED,
	AbstractLogRecord_ORDER_REJECTED,
	AbstractLogRecord_ORDER_CANCELLED,
	AbstractLogRecord_ORDER_SUSPENDED,
	AbstractLogRecord_ORDER_REPLACED,

	AbstractLogRecord_ORDER_FILLED,
	AbstractLogRecord_ORDER_CONFIRMED,
	AbstractLogRecord_ORDER_TO_CONFIRM,
	AbstractLogRecord_ORDER_CORRECTED,

	AbstractLogRecord_ORDER_CANCEL_PENDING,
	AbstractLogRecord_ORDER_CANCEL_REJECTED,

	AbstractLogRecord_TAKE_OPERATED,
	AbstractLogRecord_HIT_OPERATED,
	AbstractLogRecord_ALLOCATION,
	AbstractLogRecord_TRADE_CANCELLED, 
	AbstractLogRecord_TRADE_CANCEL_TO_CONFIRM,
	AbstractLogRecord_TRADE_CANCEL_CANCELLED,
	AbstractLogRecord_REASON,

	// AccountSelectionView
	AccountSelectionView_accounts, 
	AccountSelectionView_userAdvice, 
	AccountSelectionView_userAdviceText,

	// NewsView
	NewsView_title,

	// PrivateBlotterView
	PrivateBlotterView_orders,
	PrivateBlotterView_fills,
	PrivateBlotterView_all,
	PrivateBlotterView_title,
	PrivateBlotterView_export,
	/**
	 * The space before the comma after PrivateBlotterView_msg_orderBook is only whitespace; the
	 * constant's name is still PrivateBlotterView_msg_orderBook.
	 */
	PrivateBlotterView_msg_orderBook ,
	PrivateBlotterView_msg_cancelPrevious,
	PrivateBlotterView_msg_btPartialConfirm,
	PrivateBlotterView_msg_btCancellation,
	PrivateBlotterView_msg_btSent,
	PrivateBlotterView_msg_buy,
	PrivateBlotterView_msg_sell,
	PrivateBlotterView_msg_buyExtended,
	PrivateBlotterView_msg_sellExtended,
	PrivateBlotterView_msg_unknown,
	PrivateBlotterView_msg_giveupConfirmedByUser,
	PrivateBlotterView_msg_giveupSent,
	PrivateBlotterView_msg_giveupConfirmed,
	PrivateBlotterView_msg_giveup,
	PrivateBlotterView_msg_allocation,
	PrivateBlotterView_msg_cancelled,
	PrivateBlotterView_msg_cancelOrders,
	PrivateBlotterView_msg_cancel,
	PrivateBlotterView_msg_selectedFilters,
	PrivateBlotterView_msg_replacedByServerOrderId,
	PrivateBlotterView_msg_replace, 
	PrivateBlotterView_msg_replaced, 

	PrivateBlotterView_msg_rfqSent,
	PrivateBlotterView_msg_quoteSent,
	PrivateBlotterView_msg_quoteAccepted,
	PrivateBlotterView_msg_quoteDeclined,

	/**
	 * Trade cancellation messages come in Buy and Sell pairs for four steps: sent, confirmation,
	 * the plain form and declination. One shared reason key follows them. The caller picks the
	 * side by name, since the enum does not pair the constants.
	 */
	PrivateBlotterView_msg_tradeCancelBuySent, 
	PrivateBlotterView_msg_tradeCancelSellSent, 
	PrivateBlotterView_msg_tradeCancelBuyConfirmation, 
	PrivateBlotterView_msg_tradeCancelSellConfirmation, 
	PrivateBlotterView_msg_tradeCancelBuy, 
	PrivateBlotterView_msg_tradeCancelSell, 
	PrivateBlotterView_msg_tradeCancelBuyDeclination, 
	PrivateBlotterView_msg_tradeCancelSellDeclination, 
	PrivateBlotterView_msg_tradeCancelReason, 

	//	ProductDepth
	ProductDepthView_col_mysize,
	ProductDepthView_col_account,
	ProductDepthView_col_price,
	ProductDepthView_col_rate,
	ProductDepthView_col_repoRate,
	ProductDepthView_col_volume,
	ProductDepthView_groupedByPrice,
	ProductDepthView_groupedByRate,
	ProductDepthView_linkedTo, 
	ProductDepthView_marketBook, 
	ProductDepthView_myBook,

	// AbstractAllocationDialog
	AbstractAllocationDialog_autoRefresh,
	AbstractAllocationDialog_update,
	AbstractAllocationDialog_clean,
	AbstractAllocationDialog_filterPerSegment,
	AbstractAllocationDialog_includeExpired,
	AbstractAllocationDialog_account,
	AbstractAllocationDialog_addRow,
	AbstractAllocationDialog_removeRow, 
	AbstractAllocationDialog_error_noOperationSelected, 
	AbstractAllocationDialog_totalQty,
	AbstractAllocationDialog_error_invalidRows,

	// AllocationDialog
	AbstractAllocationDialog_allocation_title,
	/**
	 * The allocation and giveup groups repeat the same six suffixes: title, upTitle, downTitle,
	 * action, error and error_overallocation. Joining AbstractAllocationDialog_ with either mode
	 * name and one of those suffixes finds a constant in every case, twelve keys in all.
	 */
	AbstractAllocationDialog_allocation_upTitle, 
	AbstractAllocationDialog_allocation_downTitle,
	AbstractAllocationDialog_allocation_action,
	AbstractAllocationDialog_allocation_error,
	AbstractAllocationDialog_allocation_error_overallocation,
	// GiveupDialog
	AbstractAllocationDialog_giveup_title,
	AbstractAllocationDialog_giveup_upTitle, 
	AbstractAllocationDialog_giveup_downTitle,
	AbstractAllocationDialog_giveup_action,
	AbstractAllocationDialog_giveup_error,
	AbstractAllocationDialog_giveup_error_overallocation,

	// TradeCancel
	TradeCancelDialog_cancel,
	TradeCancelDialog_autoRefresh,
	TradeCancelDialog_update,
	TradeCancelDialog_title,
	TradeCancelDialog_operationType,
	TradeCancelDialog_segment,
	TradeCancelDialog_account,
	TradeCancelDialog_topTable,
	TradeCancelDialog_bottomTable,
	/**
	 * The TradeCancelError_ keys follow the TradeCancelDialog_ keys directly but use a different
	 * prefix. A prefix match on "TradeCancelDialog_" skips them.
	 */
	TradeCancelError_invalidComment,
	TradeCancelError_commentTooLong,

	// UserQueriesView
	UserQueriesView_sendQuery,
	UserQueriesView_awaitingResults,
	// mensajes enviados al usuario desde UserQueriesView
	UserQueriesView_queryPartiallyExecuted,
	UserQueriesView_queryExecuted,
	UserQueriesView_requestedQuery,
	UserQueriesView_error_queryExecutionFailed,
	UserQueriesView_error_selectedAccountInvalid,
	UserQueriesView_error_contractSelectionUnresolved,

	// ViewFilterDialog
	ViewFilterDialog_segments,
	ViewFilterDialog_contractTypes,
	ViewFilterDialog_products,
	ViewFilterDialog_tradeTypes,
	ViewFilterDialog_accounts,
	ViewFilterDialog_sides,

	// MarketsView
	MarketsView_update,
	MarketsView_query,
	MarketsView_retrievingMarkets,
	MarketsView_retrievingContracts,
	MarketsView_retrievingTrades,
	MarketsView_error_retrievingMarkets,
	MarketsView_error_retrievingContracts,
	MarketsView_error_retrievingTrades, 
	MarketsView_error_marketAndcontractRequired,

	// GraphView
	GraphView_generatingGraph,

	GraphView_error_noContractSelected,
	GraphView_error_selectedcontractNotAvailable,

	GraphView_noDataAvailable,

	// Tooltip del panel de graficos
	GraphView_tooltip,

	// AccountReportView
	AccountReportView_accountReport,
	AccountReportView_accountReport_AccountStatement,
	AccountReportView_accountReport_table_availableForTrading,
	AccountReportView_accountReport_table_settlementDate,

	AccountReportView_collateralReport, 
	AccountReportView_collateralReport_table_availableForCollateral,
	AccountReportView_collateralReport_table_accountValueAt0h,
	AccountReportView_collateralReport_table_collaterals,
	AccountReportView_collateralReport_table_portfolio,
	AccountReportView_collateralReport_table_margins,
	AccountReportView_collateralReport_table_ordersMargin,
	AccountReportView_collateralReport_table_shortSellMargin,
	AccountReportView_collateralReport_table_value,
	AccountReportView_collateralReport_table_concept,
	
	AccountReportView_settlementReport_table_cashBalance, 
	AccountReportView_settlementReport_table_credit,
	AccountReportView_settlementReport_table_movements,
	AccountReportView_settlementReport_table_pendingMovements,
	AccountReportView_settlementReport_table_availableCash,
	AccountReportView_settlementReport_table_dailyDifferences,

	AccountReportView_currencyBalanceReport, 
	AccountReportView_currencyBalanceReport_table_settlementDate,
	AccountReportView_currencyBalanceReport_table_available,
	AccountReportView_currencyBalanceReport_table_consumed,
	
	//PositionReportView
	PositionReportView_error_accessingPositionReportForAccount,
	PositionReportView_positionReport,
	PositionReportView_summary,
	PositionReportView_detail,
	PositionReportView_buy,
	PositionReportView_sell,

	// mensajes enviados al usuario desde AccountReportView
	AccountReportView_error_accessingStatementForAccount,

	ExcelConfiguration_title,
	/**
	 * This configuration group keeps fromRow, toRow, fromCol and toCol as four independent labels.
	 * The enum holds no row or column values, only the identifiers.
	 */
	ExcelConfiguration_step,
	ExcelConfiguration_startService,
	ExcelConfiguration_stopService,
	ExcelConfiguration_openWorkbooks, 
	ExcelConfiguration_linkedSheet,
	ExcelConfiguration_findSpreadsheet,
	ExcelConfiguration_fromRow,
	ExcelConfiguration_toRow,
	ExcelConfiguration_fromCol,
	ExcelConfiguration_toCol,
	ExcelConfiguration_language,
	ExcelConfiguration_excelVersion,
	ExcelConfiguration_decimalSeparator, 
	ExcelConfiguration_thousandSeparator, 

	ExcelConfiguration_contribute, 
	ExcelConfiguration_contributeSelectedRank,
	ExcelConfiguration_setupNumericProcessing,
	ExcelConfiguration_setupRank,
	ExcelConfiguration_selectExcelSpreadsheet,
	ExcelConfiguration_startStopContributionService,
	
	ExcelConfiguration_saveconfiguration,

	ExcelConfiguration_save,
	ExcelConfiguration_contributionServiceStartedListening,
	ExcelConfiguration_operationSuccessful,
	ExcelConfiguration_intentingAction,
	ExcelConfiguration_configurationSaved,
	ExcelConfiguration_savingConfiguration,
	ExcelConfiguration_errorStartingService,
	ExcelConfiguration_startingService,
	ExcelConfiguration_fieldMandatory,
	ExcelConfiguration_cellRankInvalid,
	ExcelConfiguration_NoExcelFileAvailable,
	ExcelConfiguration_NospreadsheetAvailable,
	ExcelConfiguration_duplicateRowError,
	ExcelConfiguration_excelDataEntryError,
	ExcelConfiguration_contributionTerminatedSuccessfully,
	ExcelConfiguration_contributionTermination,

	// mensajes de error al intentar comenzar a escuchar al excel y no hay archivos disponibles
	Excelcontribution_error_cannotStartService_title, 
	/**
	 * The prefix of these two keys differs in case and spelling from the configuration keys above.
	 * A case-sensitive match on the earlier group's prefix therefore leaves them out.
	 */
	Excelcontribution_error_cannotStartService_msg, 

	// Manejo de cotizaciones
	QuotesManagementDialog_title,
	QuotesManagementDialog_sentRequests,
	QuotesManagementDialog_receivedRequests, 

	// Botones del manejor de cotizaciones
	quotes_cleanExpired,
	quotes_replyRequest,
	quotes_replyQuote,

	// ventana que aparece al recibir una quote
	quotes_quoteAlertDialog_title,
	quotes_quoteAlertDialog_disableNotifications, 

	// mensajes para el alerta de cotizacion
	quotes_message_quoteRequestReceived,
	quotes_message_noQuoteReceived,
	quotes_message_quoteReceived,

	// cuadro de dialogo de entrada de quote / cotizacion
	quotes_quoteEntryDialog_title,
	quotes_quoteEntryDialog_seconds,
	quotes_quoteEntryDialog_requestID,
	quotes_quoteEntryDialog_contract,
	quotes_quoteEntryDialog_requestedQuantity,
	quotes_quoteEntryDialog_buyPrice,
	quotes_quoteEntryDialog_sellPrice,
	quotes_quoteEntryDialog_quantity,
	quotes_quoteEntryDialog_account,
	quotes_quoteEntryDialog_mandatory,
	quotes_quoteEntryDialog_optional,
	quotes_quoteEntryDialog_remainingTime,
	quotes_quoteEntryDialog_sendquote, 
	quotes_quoteEntryDialog_doNoteQuote, 
	quotes_quoteEntryDialog_error_missingQuantity, 
	quotes_quoteEntryDialog_error_missingAccount, 
	quotes_quoteEntryDialog_error_missingPrice,

	// Motivo por el cual el param request fue retornada de la tabla de recibidos
	quotes_receivedRequest_reason_notQuoted,
	/**
	 * Received requests have notQuoted, timedOut and replyDetails keys. Sent requests below have
	 * only notQuoted and timedOut, so a key built from the sent prefix plus replyDetails throws in
	 * valueOf.
	 */
	quotes_receivedRequest_reason_timedOut,
	quotes_receivedRequest_replyDetails,

	// Motivo por el cual el param request fue retornada de la tabla de enviados
	quotes_sentRequest_reason_notQuoted,
	quotes_sentRequest_reason_timedOut,

	// Cuadro de dialogo para managementr el resultado de una cotizacion
	quotes_quoteResultDialog_title, 
	quotes_quoteResultDialog_selectedOption,
	quotes_quoteResultDialog_selectDesiredOption,
	quotes_quoteResultDialog_bestPrices,
	quotes_quoteResultDialog_remainingTime,
	quotes_quoteResultDialog_resetValues,
	quotes_quoteResultDialog_selectOption,
	quotes_quoteResultDialog_quantity,
	quotes_quoteResultDialog_price,

	// validacines
	quotes_validation_invalidPxMessage,
	/**
	 * The price validation keys run from invalidPxMessage to pxFormatInvalid, six constants in
	 * all. The size validation keys run from invalidSizeMessage to sizeOverContractMax, twelve
	 * constants in all. Each run is contiguous, so EnumSet.range over its first and last constant
	 * selects exactly that set.
	 */
	quotes_validation_negativePrice,
	quotes_validation_pxUnderMin,
	quotes_validation_pxOverMax,
	quotes_validation_pxNotTickMultiple,
	quotes_validation_pxFormatInvalid,

	quotes_validation_invalidSizeMessage,
	quotes_validation_sizeFormatIncorrect,
	quotes_validation_sizeFormatInvalid,
	quotes_validation_requestSizeOverUserMax,
	quotes_validation_quoteSizeOverUserMax,
	quotes_validation_quoteSizeMismatchRequestAON,
	quotes_validation_acceptOverQuoteSize,
	quotes_validation_acceptUnderRequestSize,
	quotes_validation_negativeSize,
	quotes_validation_sizeNotTickMultiple,
	quotes_validation_sizeUnderContractMin,
	quotes_validation_sizeOverContractMax,

	// Errores de la accion de ingresar ordenes
	orderEnterAction_error_mustSelectContractFromPVI,
	orderEnterAction_error_mustSelectContract,
	orderEnterAction_error_cannotTradeContract,
	orderEnterAction_error_noAssociatedAccount,

	// Acciones sobre el depth
	ProductDepth_error_cannotLinkWithContract,
	ProductDepth_error_mustSelectcontract,

	// OrderConfirmationDialog
	BlockTradeConfirmationDialog_title,
	GiveupConfirmationDialog_title,
	TradeCancelConfirmationDialog_title,

	ConfirmationDialog_title_confirmation,
	ConfirmationDialog_title_cancellation,

	ConfirmationDialog_question_confirmOperation,
	ConfirmationDialog_question_cancelOperation,

	ConfirmationDialog_error_noPermissionForSizeBT,
	ConfirmationDialog_error_insufficientPermission,
	ConfirmationDialog_error_operationAlreadyExecuted,
	ConfirmationDialog_error_segmentOut,
	
	// Miscelaneos
	atSign,
	fromUser,
	user,
	tradeId,
	tradeCancel,
	marketMember,
	date,
	detail,
	requestedBy,
	requestReason,
	OrderManager_statusMessageText,
	startup_requested_accounts,
	startup_processed_accounts,
	startup_requesting_SL,
	startup_processed_SL_segment,
	startup_loaded_contracts,
	startup_loaded_all_contracts,

	/**
	 * Java serialization writes an enum constant by its name. Reordering constants therefore keeps
	 * serialized values readable, but renaming one makes earlier serialized forms fail to resolve.
	 */
	exportSuccessful,
	exportFailed,
	error_orderLoadingFailed,
	error_unknownAccount,
	error_orderRejected,
	error_invalidFilters_msg,
	error_filterValidation_title,
	FilterDialog_saveAs_title,
	FilterDialog_saveAs_msg,
	FilterDialog_load_title,
	FilterDialog_load_msg,
	FilterDialog_template_delete_title,
	FilterDialog_template_delete_msg,
	info_noTemplates_title,
	info_noTemplates_msg,
	error_templateValidation_title,
	error_templateValidation_msg,
	info_filteringDisabled_title,
	info_filteringDisabled_msg,
	info_filteringDisabled_suggestActivation_msg,
	FilterDialog_confirmExit_title,
	FilterDialog_confirmExit_msg,
	FilterDialog_confirmSave_title,
	FilterDialog_confirmSave_msg,
	FilterDialog_template_deleteInUse_msg,

	//	Validation errors	
	filters,
	templates,
	filterListTemplate,
	defaultTemplateName,
	validationError_equalsMustBeAlone,
	validationError_containsRelationsMustBeCompatible,
	validationError_mustHaveOnlyOneSetOrientedFilter,
	validationError_numericRelations,
	validationError_timeRelations,
	myFilters,

	// Portfolios
	PortfolioView_title,
	/**
	 * Portfolio_defaultName and Portfolio_newName use Portfolio_ rather than PortfolioView_. A
	 * match on "PortfolioView_" returns the other keys but not these two, while a match on
	 * "Portfolio" with no underscore includes both sets.
	 */
	PortfolioView_confirm_deletion,
	PortfolioView_title_deletion,
	PortfolioView_saveAs_title,
	PortfolioView_saveAs_msg,
	PortfolioView_load_title,
	PortfolioView_load_msg,
	PortfolioView_delete_title,
	PortfolioView_delete_msg,
	Portfolio_defaultName,
	Portfolio_newName,
	PortfolioView_error_portfolioNotFound,
	PortfolioView_button_load,
	PortfolioView_button_save,
	PortfolioView_button_saveAs,
	PortfolioView_button_delete,
	PortfolioView_button_add,
	PortfolioView_button_remove,

	// mass order cancel
	MassCancelRejectReason_MASS_CANCEL_NOT_SUPPORTED, 
	/**
	 * The MassCancelRejectReason_ suffixes are upper case. A key built from a reject reason's text
	 * resolves only for the eight suffixes listed, from MASS_CANCEL_NOT_SUPPORTED through OTHER.
	 * valueOf throws IllegalArgumentException for any other text.
	 */
	MassCancelRejectReason_INVALID_OR_UNKNOWN_SECURITY, 
	MassCancelRejectReason_INVALID_OR_UNKNOWN_UNDERLYING,
	MassCancelRejectReason_INVALID_OR_UNKNOWN_PRODUCT, 
	MassCancelRejectReason_INVALID_OR_UNKNOWN_CFICODE,
	MassCancelRejectReason_INVALID_OR_UNKNOWN_SECURITY_TYPE, 
	MassCancelRejectReason_INVALID_OR_UNKNOWN_TRADING_SESSION,
	MassCancelRejectReason_OTHER,

	ExcelOrders_instrumentUnavailable,
	ExcelOrders_noPermission,
	tradeAlert_title,
	currentName,
	newName,

	/**
	 * hashCode of an enum constant is an identity hash, which can differ from one run to the next.
	 * Neither it nor the ordinal is a stable key to store across runs, whereas name() stays the
	 * same while the identifier does.
	 */
	loaded_ordstatus_messages,
	loading_ordstatus_messages,
	enclosure,

	ProxyDialog_settings,
	ProxyDialog_direct,
	ProxyDialog_userDefined,
	ProxyDialog_fixPreferences,
	ProxyDialog_restPreferences,
	ProxyDialog_useSystemProperties,
	ProxyDialog_useProxy,
	ProxyDialog_socks5note,

	/**
	 * values() returns a new array in declaration order on each call, so changing that array
	 * leaves the enum unchanged. Callers that loop often can keep one copy.
	 */
	segmentDisabled,	
	termsAndConditionsAcceptance,
	termsAndConditions,
	NotificationDialog_title,
	NotificationDialog_markAllAsRead,
	NotificationDialog_markAllAsUnread,
	NotificationDialog_markAsRead,
	NotificationDialog_markAsUnread,

	// Otros mensajes
	tradeReportError, 
	tradeReportTimeout, 
	tradeReportBadRequest,

	/* DisclaimerView */
	DisclaimerView_title,
	DisclaimerView_msg_continue,
	DisclaimerView_msg_dueDate,
	DisclaimerView_ws_error,
	/**
	 * DisclaimerView_ws_error_title is the last constant, and the semicolon after it ends the
	 * list. New constants go before that semicolon, after a comma. Any field, constructor or
	 * method added to the enum must come after the semicolon. The semicolon is optional here only
	 * because the enum body declares nothing else.
	 */
	DisclaimerView_ws_error_title;
	


}
