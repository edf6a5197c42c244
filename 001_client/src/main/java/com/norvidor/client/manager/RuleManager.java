/*
 * Keeps the rule list in memory, persists it to rules.csv in a data directory through
 * CSVPersister, and answers whether an instrument and account pair matches any active rule.
 * Construction loads the file at once. save() writes a header followed by each rule's CSV form,
 * and load() drops that first line before parsing. A pause flag turns off all matching, and an
 * optional listener learns whether the list is non-empty each time it is replaced.
 */
package com.norvidor.client.manager;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.OasisFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleManager {

    public static final String FILENAME = "rules.csv";

    private static final Log log = LogFactory.getLog(RuleManager.class);

    private List<Rule> rules;

    private CSVPersister persister;

    private boolean paused = false;

    private Consumer<Boolean> listener;

    public RuleManager(String dataDir) {
        persister = new CSVPersister(FILENAME, dataDir);
        load();
    }

    public RuleManager() {
        this(OasisFileUtils.getUserConfigDir());
    }

    public Consumer<Boolean> getListener() {
        return listener;
    }

    public void setListener(Consumer<Boolean> listener) {
        this.listener = listener;
    }

    public boolean matches(IProduct instrument, String origAccount, String targetAccount) {
        if (isPaused()) {
            return false;
        }
        // Accounts must match exactly, while an empty instrument, product or type in the rule acts
        // as a wildcard. Instrument is compared with the product id, product with the underlying
        // symbol, and type with the localized name of the contract type, so stored types must use
        // that localized text.
        Predicate<Rule> matcher = rule -> {
            return rule.isActive() && rule.getOrigAccount().equals(origAccount)
                    && rule.getTargetAccount().equals(targetAccount)
                    && (rule.getInstrument().isEmpty() || rule.getInstrument().equals(instrument.getId()))
                    && (rule.getProduct().isEmpty()
                            || rule.getProduct().equals(instrument.getUnderlying().getSymbol()))
                    && (rule.getType().isEmpty() || rule.getType().equals(str(instrument.getType())));
        };
        // Stops at the first matching rule, so rule order changes only how much is logged, not the
        // result.
        for (Rule rule : rules) {
            log.info("Trying to match rule " + rule);
            if (matcher.test(rule)) {
                return true;
            }
        }
        return false;
    }

    private String str(ContractType type) {
        return Lang.instance().getLocalString(ContractType.class, type.name());
    }

    public List<Rule> getRules() {
        // The view wraps the current list object, so a view taken earlier keeps showing the old
        // list after setRules or load replaces it.
        return Collections.unmodifiableList(rules);
    }

    public void setRules(List<Rule> rules) {
        this.rules = rules;
        if (listener != null) {
            this.listener.accept(!rules.isEmpty());
        }
    }

    public void save() {
        List<Object> data = new ArrayList<>();
        data.add(Rule.getHeader());
        data.addAll(rules);
        persister.exportLines(data);
    }

    public void load() {
        List<String> data = persister.importLines();
        // The first line is the header that save() writes, so it is skipped. An empty or missing
        // file leaves no rules.
        if (!data.isEmpty()) {
            data.remove(0);
        }
        rules = new ArrayList<>(data.size());
        for (String line : data) {
            Rule rule = Rule.parse(line);
            if (rule != null) {
                rules.add(rule);
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Toggles the flag rather than setting it, and returns the new state.
     */
    public boolean setPaused() {
        paused = !paused;
        log.info("Rule manager now in state : " + (paused ? "PAUSED" : "ACTIVE"));
        return paused;
    }

    public static RuleManager instance() {
        return SingletonRegistry.getSingleton(RuleManager.class);
    }

    public static void main(String[] args) {
        log.info("Testing the rule manager..");
        RuleManager manager = new RuleManager("/home/jdoe/rulesDir");
        List<Rule> rules = new ArrayList<>();
        rules.add(new Rule("10", "1000", "DODic20", "Dolar", "Futuro", true));
        rules.add(new Rule("20", "2000", "DODic20A", "Dolar", "Futuro", false));
        manager.setRules(rules);
        manager.save();
    }
}
