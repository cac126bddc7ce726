package com.dorrovio.sps.Util;

/**
 * Option of a "select" field of an ad: the spinner shows the text, the value is sent. An empty
 * value marks the placeholder option.
 */
public class SelectValue {

    private String texto;
    private String valor;

    public SelectValue(String texto, String valor) {
        this.texto = texto;
        this.valor = valor;
    }

    public String getValue() {
        return valor;
    }

    /**
     * The spinner's ArrayAdapter shows toString, so this must stay the option's text.
     */
    @Override
    public String toString() {
        return texto;
    }
}
