package com.selvimex.pdi.adapter;

/**
 * What the inspection form lists share: Command is a step a row runs once its work (e.g. a sync)
 * is done.
 */
public class PdiListAdapter {

    public interface Command {
        void execute();
    }
}
