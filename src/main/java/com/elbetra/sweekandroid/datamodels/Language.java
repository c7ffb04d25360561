/*
 * Defines a language as a display name plus a code, and builds the fixed catalogue of languages
 * the app supports from string resources. getDefaultLanguages creates a fresh LinkedHashMap on
 * every call by reading resources from the given Context. Each entry's key is the same string as
 * that language's code, so callers can look up a language by code, as LoginWithFbObject does with
 * the device locale. Languages sort by display name through compareTo. Instances hold no shared
 * state and have no setters, so the two values stay fixed after construction.
 */
package com.elbetra.sweekandroid.datamodels;

import android.content.Context;

import com.elbetra.sweekandroid.R;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Both fields are plain Strings, so default Java serialization needs no custom handling. The
 * natural ordering compares display names only, so sorting a collection of these orders it
 * alphabetically by name.
 */
public class Language implements Serializable, Comparable<Language> {

    /**
     * Human-readable name shown to the user, and the only value compareTo looks at.
     */
    private String languageName;
    /**
     * Code identifying the language. It is also the key used in the map built by
     * getDefaultLanguages, so lookups there must pass this exact string.
     */
    private String languageIsoCode;

    /**
     * Stores both values exactly as given, with no checks, so null or empty strings are accepted
     * here; a null name later breaks compareTo.
     */
    public Language(String languageName, String languageIsoCode) {
        this.languageName = languageName;
        this.languageIsoCode = languageIsoCode;
    }

    /**
     * Builds the catalogue on each call, so repeated calls create new maps and new Language
     * objects and read every resource again; callers that need the map several times can keep one
     * result. The Context only supplies resource strings and is not kept.
     */
    public static LinkedHashMap<String, Language> getDefaultLanguages(Context context) {

        // A LinkedHashMap keeps insertion order, so iterating it yields languages in the order
        // they are put below, starting with the English entry, and not in key or name order.
        LinkedHashMap<String, Language> languagesList = new LinkedHashMap<>();
        // The catch block below is empty. If any getString call throws, the map is returned
        // holding only the entries put before that call, with no error reported to the caller.
        try {
            // Each language follows the same two-line pattern: the name comes from one resource
            // and the code from a second resource, then the entry is stored under that second
            // resource read again.
            Language english = new Language(context.getString(R.string.not_translatable_english), context.getString(R.string.not_translatable_eng));
            // The key and the code come from the same resource ID, so
            // get(language.getLanguageIsoCode()) returns that language. If two code resources held
            // equal strings, the later put would replace the earlier value but keep the earlier
            // position, and the map would hold fewer entries than languages built here.
            languagesList.put(context.getString(R.string.not_translatable_eng), english);
            Language spanish = new Language(context.getString(R.string.not_translatable_spanish), context.getString(R.string.not_translatable_spa));
            languagesList.put(context.getString(R.string.not_translatable_spa), spanish);
            Language portuguese = new Language(context.getString(R.string.not_translatable_portuguese), context.getString(R.string.not_translatable_por));
            languagesList.put(context.getString(R.string.not_translatable_por), portuguese);
            Language german = new Language(context.getString(R.string.not_translatable_german), context.getString(R.string.not_translatable_deu));
            languagesList.put(context.getString(R.string.not_translatable_deu), german);
            Language french = new Language(context.getString(R.string.not_translatable_french), context.getString(R.string.not_translatable_fra));
            languagesList.put(context.getString(R.string.not_translatable_fra), french);
            Language italian = new Language(context.getString(R.string.not_translatable_italian), context.getString(R.string.not_translatable_ita));
            languagesList.put(context.getString(R.string.not_translatable_ita), italian);
            Language dutch = new Language(context.getString(R.string.not_translatable_dutch), context.getString(R.string.not_translatable_nld));
            languagesList.put(context.getString(R.string.not_translatable_nld), dutch);
            Language danish = new Language(context.getString(R.string.not_translatable_danish), context.getString(R.string.not_translatable_dan));
            languagesList.put(context.getString(R.string.not_translatable_dan), danish);
            // The code and key for this entry come from not_translatable_nor2, so a lookup for it
            // has to use the string stored in that resource.
            Language norwegian = new Language(context.getString(R.string.not_translatable_norwegian), context.getString(R.string.not_translatable_nor2));
            languagesList.put(context.getString(R.string.not_translatable_nor2), norwegian);
            Language finnish = new Language(context.getString(R.string.not_translatable_finnish), context.getString(R.string.not_translatable_fin));
            languagesList.put(context.getString(R.string.not_translatable_fin), finnish);
            Language islandic = new Language(context.getString(R.string.not_translatable_islandic), context.getString(R.string.not_translatable_isl));
            languagesList.put(context.getString(R.string.not_translatable_isl), islandic);
            Language turkish = new Language(context.getString(R.string.not_translatable_turkish), context.getString(R.string.not_translatable_tur));
            languagesList.put(context.getString(R.string.not_translatable_tur), turkish);
            Language greek = new Language(context.getString(R.string.not_translatable_greek), context.getString(R.string.not_translatable_ell));
            languagesList.put(context.getString(R.string.not_translatable_ell), greek);
            Language catalan = new Language(context.getString(R.string.not_translatable_catalan), context.getString(R.string.not_translatable_cat));
            languagesList.put(context.getString(R.string.not_translatable_cat), catalan);
            Language russian = new Language(context.getString(R.string.not_translatable_russian), context.getString(R.string.not_translatable_rus));
            languagesList.put(context.getString(R.string.not_translatable_rus), russian);
            Language polish = new Language(context.getString(R.string.not_translatable_polish), context.getString(R.string.not_translatable_pol));
            languagesList.put(context.getString(R.string.not_translatable_pol), polish);
            Language ukrainian = new Language(context.getString(R.string.not_translatable_ukrainian), context.getString(R.string.not_translatable_ukr));
            languagesList.put(context.getString(R.string.not_translatable_ukr), ukrainian);
            Language romanian = new Language(context.getString(R.string.not_translatable_romanian), context.getString(R.string.not_translatable_ron));
            languagesList.put(context.getString(R.string.not_translatable_ron), romanian);
            Language hungarian = new Language(context.getString(R.string.not_translatable_hungarian), context.getString(R.string.not_translatable_hun));
            languagesList.put(context.getString(R.string.not_translatable_hun), hungarian);
            Language czech = new Language(context.getString(R.string.not_translatable_czech), context.getString(R.string.not_translatable_ces));
            languagesList.put(context.getString(R.string.not_translatable_ces), czech);
            Language belarusian = new Language(context.getString(R.string.not_translatable_belarusian), context.getString(R.string.not_translatable_bel));
            languagesList.put(context.getString(R.string.not_translatable_bel), belarusian);
            Language estonian = new Language(context.getString(R.string.not_translatable_estonian), context.getString(R.string.not_translatable_est));
            languagesList.put(context.getString(R.string.not_translatable_est), estonian);
            Language latvian = new Language(context.getString(R.string.not_translatable_latvian), context.getString(R.string.not_translatable_lav));
            languagesList.put(context.getString(R.string.not_translatable_lav), latvian);
            Language lithuanian = new Language(context.getString(R.string.not_translatable_lithuanian), context.getString(R.string.not_translatable_lit));
            languagesList.put(context.getString(R.string.not_translatable_lit), lithuanian);
            Language bosnian = new Language(context.getString(R.string.not_translatable_bosnian), context.getString(R.string.not_translatable_bos));
            languagesList.put(context.getString(R.string.not_translatable_bos), bosnian);
            Language bulgarian = new Language(context.getString(R.string.not_translatable_bulgarian), context.getString(R.string.not_translatable_bul));
            languagesList.put(context.getString(R.string.not_translatable_bul), bulgarian);
            Language swedish = new Language(context.getString(R.string.not_translatable_swedish), context.getString(R.string.not_translatable_swe));
            languagesList.put(context.getString(R.string.not_translatable_swe), swedish);
            Language serbian = new Language(context.getString(R.string.not_translatable_serbian), context.getString(R.string.not_translatable_srp));
            languagesList.put(context.getString(R.string.not_translatable_srp), serbian);
            Language slovene = new Language(context.getString(R.string.not_translatable_slovene), context.getString(R.string.not_translatable_slv));
            languagesList.put(context.getString(R.string.not_translatable_slv), slovene);
            Language slovak = new Language(context.getString(R.string.not_translatable_slovak), context.getString(R.string.not_translatable_slk));
            languagesList.put(context.getString(R.string.not_translatable_slk), slovak);
            Language albanian = new Language(context.getString(R.string.not_translatable_albanian), context.getString(R.string.not_translatable_alb));
            languagesList.put(context.getString(R.string.not_translatable_alb), albanian);
            Language serboCroatian = new Language(context.getString(R.string.not_translatable_serbo_croatian), context.getString(R.string.not_translatable_hbs));
            languagesList.put(context.getString(R.string.not_translatable_hbs), serboCroatian);
            Language kazakh = new Language(context.getString(R.string.not_translatable_kazakh), context.getString(R.string.not_translatable_kaz));
            languagesList.put(context.getString(R.string.not_translatable_kaz), kazakh);
            Language uzbek = new Language(context.getString(R.string.not_translatable_uzbek), context.getString(R.string.not_translatable_uzb));
            languagesList.put(context.getString(R.string.not_translatable_uzb), uzbek);
            Language azerbaijani = new Language(context.getString(R.string.not_translatable_azerbaijani), context.getString(R.string.not_translatable_aze));
            languagesList.put(context.getString(R.string.not_translatable_aze), azerbaijani);
            Language hindi = new Language(context.getString(R.string.not_translatable_hindi), context.getString(R.string.not_translatable_hin));
            languagesList.put(context.getString(R.string.not_translatable_hin), hindi);
            Language panjabi = new Language(context.getString(R.string.not_translatable_panjabi), context.getString(R.string.not_translatable_pan));
            languagesList.put(context.getString(R.string.not_translatable_pan), panjabi);
            Language telugu = new Language(context.getString(R.string.not_translatable_telugu), context.getString(R.string.not_translatable_tel));
            languagesList.put(context.getString(R.string.not_translatable_tel), telugu);
            Language marathi = new Language(context.getString(R.string.not_translatable_marathi), context.getString(R.string.not_translatable_mar));
            languagesList.put(context.getString(R.string.not_translatable_mar), marathi);
            Language tamil = new Language(context.getString(R.string.not_translatable_tamil), context.getString(R.string.not_translatable_tam));
            languagesList.put(context.getString(R.string.not_translatable_tam), tamil);
            Language gujarati = new Language(context.getString(R.string.not_translatable_gujarati), context.getString(R.string.not_translatable_guj));
            languagesList.put(context.getString(R.string.not_translatable_guj), gujarati);
            Language nepali = new Language(context.getString(R.string.not_translatable_nepali), context.getString(R.string.not_translatable_nep));
            languagesList.put(context.getString(R.string.not_translatable_nep), nepali);
            Language sinhalese = new Language(context.getString(R.string.not_translatable_sinhalese), context.getString(R.string.not_translatable_sin));
            languagesList.put(context.getString(R.string.not_translatable_sin), sinhalese);
            // From here the entries continue in the same pattern. Each one is keyed by its own
            // code resource, so the order of these lines sets only the iteration order and not any
            // lookup result.
            Language mandarin = new Language(context.getString(R.string.not_translatable_mandarin), context.getString(R.string.not_translatable_cmn));
            languagesList.put(context.getString(R.string.not_translatable_cmn), mandarin);
            Language wuShanghainese = new Language(context.getString(R.string.not_translatable_wu_shanghainese), context.getString(R.string.not_translatable_wuu));
            languagesList.put(context.getString(R.string.not_translatable_wuu), wuShanghainese);
            Language yueCantonese = new Language(context.getString(R.string.not_translatable_yue_cantonese), context.getString(R.string.not_translatable_yue));
            languagesList.put(context.getString(R.string.not_translatable_yue), yueCantonese);
            Language japanese = new Language(context.getString(R.string.not_translatable_japanese), context.getString(R.string.not_translatable_jpn));
            languagesList.put(context.getString(R.string.not_translatable_jpn), japanese);
            Language korean = new Language(context.getString(R.string.not_translatable_korean), context.getString(R.string.not_translatable_kor));
            languagesList.put(context.getString(R.string.not_translatable_kor), korean);
            Language thai = new Language(context.getString(R.string.not_translatable_thai), context.getString(R.string.not_translatable_tha));
            languagesList.put(context.getString(R.string.not_translatable_tha), thai);
            Language vietnamese = new Language(context.getString(R.string.not_translatable_vietnamese), context.getString(R.string.not_translatable_vie));
            languagesList.put(context.getString(R.string.not_translatable_vie), vietnamese);
            Language bengali = new Language(context.getString(R.string.not_translatable_bengali), context.getString(R.string.not_translatable_ben));
            languagesList.put(context.getString(R.string.not_translatable_ben), bengali);
            Language burmese = new Language(context.getString(R.string.not_translatable_burmese), context.getString(R.string.not_translatable_mya));
            languagesList.put(context.getString(R.string.not_translatable_mya), burmese);
            Language khmer = new Language(context.getString(R.string.not_translatable_khmer), context.getString(R.string.not_translatable_khm));
            languagesList.put(context.getString(R.string.not_translatable_khm), khmer);
            Language filipino = new Language(context.getString(R.string.not_translatable_filipino), context.getString(R.string.not_translatable_fil));
            languagesList.put(context.getString(R.string.not_translatable_fil), filipino);
            Language javanese = new Language(context.getString(R.string.not_translatable_javanese), context.getString(R.string.not_translatable_jav));
            languagesList.put(context.getString(R.string.not_translatable_jav), javanese);
            Language malay = new Language(context.getString(R.string.not_translatable_malay), context.getString(R.string.not_translatable_msa));
            languagesList.put(context.getString(R.string.not_translatable_msa), malay);
            Language indonesian = new Language(context.getString(R.string.not_translatable_indonesian), context.getString(R.string.not_translatable_ind));
            languagesList.put(context.getString(R.string.not_translatable_ind), indonesian);


            // The last group follows the same pattern after the blank lines; the gap has no effect
            // on the map.
            Language arabic = new Language(context.getString(R.string.not_translatable_arabic), context.getString(R.string.not_translatable_ara));
            languagesList.put(context.getString(R.string.not_translatable_ara), arabic);
            Language urdu = new Language(context.getString(R.string.not_translatable_urdu), context.getString(R.string.not_translatable_urd));
            languagesList.put(context.getString(R.string.not_translatable_urd), urdu);
            Language persian = new Language(context.getString(R.string.not_translatable_persian), context.getString(R.string.not_translatable_fas));
            languagesList.put(context.getString(R.string.not_translatable_fas), persian);
            Language kurdish = new Language(context.getString(R.string.not_translatable_kurdish), context.getString(R.string.not_translatable_kur));
            languagesList.put(context.getString(R.string.not_translatable_kur), kurdish);
            Language hausa = new Language(context.getString(R.string.not_translatable_hausa), context.getString(R.string.not_translatable_hau));
            languagesList.put(context.getString(R.string.not_translatable_hau), hausa);
            Language oromo = new Language(context.getString(R.string.not_translatable_oromo), context.getString(R.string.not_translatable_orm));
            languagesList.put(context.getString(R.string.not_translatable_orm), oromo);
            Language afrikaans = new Language(context.getString(R.string.not_translatable_afrikaans), context.getString(R.string.not_translatable_afr));
            languagesList.put(context.getString(R.string.not_translatable_afr), afrikaans);
            Language swahili = new Language(context.getString(R.string.not_translatable_swahili), context.getString(R.string.not_translatable_swa));
            // This is the last put, so this entry is the last one seen when iterating the returned
            // map.
            languagesList.put(context.getString(R.string.not_translatable_swa), swahili);




        }catch(Exception e) {

        }
        // Reached both after a full build and after a swallowed exception, so the result is never
        // null but may be incomplete.
        return languagesList;
    }

    /**
     * Returns the display name that compareTo uses for ordering.
     */
    public String getLanguageName() {
        return languageName;
    }

    /**
     * Returns the code that doubles as this language's key in getDefaultLanguages.
     */
    public String getLanguageIsoCode() {
        return languageIsoCode;
    }

    /**
     * Compares names with String.compareTo, which is case-sensitive and works on UTF-16 code
     * units. For example, "French" before "German" gives a negative result, so French sorts first.
     * Two languages with the same name compare as 0 even when their codes differ.
     */
    @Override
    public int compareTo(Language language2) {
        return getLanguageName().compareTo(language2.getLanguageName());
    }
}
