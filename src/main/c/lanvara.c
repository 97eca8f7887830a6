/*
 * liblanvara: the dictionaries of the English and Shanghainese engines, for the native methods of
 * EnglishProcessor and ShanghaineseProcessor.
 *
 * Each engine opens its raw resource (R.raw.latin, R.raw.shanghainese) and hands over the file
 * descriptor with the start offset and length of the data. A dictionary is UTF-8 text, one entry
 * a line, most common first: an English word, or a Chinese word, a tab and its syllables
 * separated by spaces, one syllable a character. Each search keeps its result for the calls that
 * follow it.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

#define MAX_INPUT 255

typedef struct
{
    char *data;
    char **lines;
    int count;
} Dictionary;

/* The English result: the candidates' chars back to back, their lengths and groups. */
static struct
{
    Dictionary dictionary;
    jchar *chars;
    int *lengths;
    int *groups;
    int count;
} english;

typedef struct
{
    jchar word[4];
    int length;
    char *syllables[4];
} Entry;

typedef struct
{
    int start;     /* first letter in the input, apostrophes left out */
    int length;    /* letters */
    int apostrophe;
    int complete;  /* a whole syllable of the dictionary, else only its beginning */
} Syllable;

/* The Shanghainese result: the input split into syllables, and the matching entries. */
static struct
{
    Dictionary dictionary;
    Entry *entries;
    int entryCount;
    int codes[MAX_INPUT];
    char letters[MAX_INPUT];
    Syllable syllables[MAX_INPUT];
    int syllableCount;
    int *matches;   /* entry index; the entry covers as many syllables as it has */
    int matchCount;
} shanghainese;

static const char allowedChars[] = "abcdefghijklmnopqrstuvwxyzABDEGHIJLMNOUVWXYZ'";

/* The int descriptor: field descriptor on Android, fd on the JVM. */
static int descriptorOf(JNIEnv *env, jobject fileDescriptor)
{
    jclass type = (*env)->GetObjectClass(env, fileDescriptor);
    jfieldID field = (*env)->GetFieldID(env, type, "descriptor", "I");
    if (field == NULL)
    {
        (*env)->ExceptionClear(env);
        field = (*env)->GetFieldID(env, type, "fd", "I");
    }
    if (field == NULL)
    {
        return -1;
    }
    return (*env)->GetIntField(env, fileDescriptor, field);
}

/* Reads length bytes at offset and splits them into lines; 0 when nothing could be read. */
static int loadDictionary(Dictionary *dictionary, int fd, jint offset, jint length)
{
    char *data = malloc((size_t)length + 1);
    int done = 0;
    while (data != NULL && done < length)
    {
        ssize_t n = pread(fd, data + done, (size_t)(length - done), (off_t)offset + done);
        if (n <= 0)
        {
            free(data);
            return 0;
        }
        done += (int)n;
    }
    if (data == NULL)
    {
        return 0;
    }
    data[length] = '\n';
    int count = 0;
    for (int i = 0; i <= length; i++)
    {
        if (data[i] == '\n')
        {
            count++;
        }
    }
    dictionary->lines = malloc(sizeof(char *) * (size_t)count);
    dictionary->count = 0;
    char *line = data;
    for (int i = 0; i <= length; i++)
    {
        if (data[i] == '\n')
        {
            data[i] = '\0';
            if (i > 0 && data[i - 1] == '\r')
            {
                data[i - 1] = '\0';
            }
            if (*line != '\0')
            {
                dictionary->lines[dictionary->count++] = line;
            }
            line = data + i + 1;
        }
    }
    dictionary->data = data;
    return 1;
}

static void freeDictionary(Dictionary *dictionary)
{
    free(dictionary->lines);
    free(dictionary->data);
    memset(dictionary, 0, sizeof(Dictionary));
}

/* One character of UTF-8 (up to three bytes) to UTF-16; the text pointer moves past it. */
static jchar decodeChar(const char **text)
{
    const unsigned char *s = (const unsigned char *)*text;
    jchar c;
    if (s[0] < 0x80)
    {
        c = s[0];
        *text += 1;
    }
    else if ((s[0] & 0xE0) == 0xC0 && s[1] != 0)
    {
        c = (jchar)(((s[0] & 0x1F) << 6) | (s[1] & 0x3F));
        *text += 2;
    }
    else if (s[1] != 0 && s[2] != 0)
    {
        c = (jchar)(((s[0] & 0x0F) << 12) | ((s[1] & 0x3F) << 6) | (s[2] & 0x3F));
        *text += 3;
    }
    else
    {
        c = '?';
        *text += 1;
    }
    return c;
}

static int *readCodes(JNIEnv *env, jintArray codes, int *count)
{
    *count = codes != NULL ? (*env)->GetArrayLength(env, codes) : 0;
    if (*count > MAX_INPUT)
    {
        *count = MAX_INPUT;
    }
    return codes != NULL ? (*env)->GetIntArrayElements(env, codes, NULL) : NULL;
}

/* English */

static void clearEnglish(void)
{
    free(english.chars);
    free(english.lengths);
    free(english.groups);
    english.chars = NULL;
    english.lengths = NULL;
    english.groups = NULL;
    english.count = 0;
}

JNIEXPORT void JNICALL Java_lanvara_inputmethod_processors_EnglishProcessor_close(JNIEnv *env, jobject self)
{
    clearEnglish();
    freeDictionary(&english.dictionary);
}

JNIEXPORT void JNICALL Java_lanvara_inputmethod_processors_EnglishProcessor_initialize(JNIEnv *env, jobject self,
        jobject fileDescriptor, jint startOffset, jint length)
{
    Java_lanvara_inputmethod_processors_EnglishProcessor_close(env, self);
    loadDictionary(&english.dictionary, descriptorOf(env, fileDescriptor), startOffset, length);
}

/* Codes 0-25 a-z, 26-51 A-Z, 54 the apostrophe. The typed text comes first, then each word that
 * begins with it, ignoring case, as the typed letters followed by the rest of the word. */
JNIEXPORT jint JNICALL Java_lanvara_inputmethod_processors_EnglishProcessor_search(JNIEnv *env, jobject self,
        jintArray codes)
{
    clearEnglish();
    int count;
    int *input = readCodes(env, codes, &count);
    char typed[MAX_INPUT + 1];
    int length = 0;
    for (int i = 0; i < count; i++)
    {
        int code = input[i];
        if (code >= 0 && code < 26)
        {
            typed[length++] = (char)('a' + code);
        }
        else if (code >= 26 && code < 52)
        {
            typed[length++] = (char)('A' + code - 26);
        }
        else if (code == 54)
        {
            typed[length++] = '\'';
        }
    }
    typed[length] = '\0';
    if (input != NULL)
    {
        (*env)->ReleaseIntArrayElements(env, codes, input, JNI_ABORT);
    }
    if (length == 0)
    {
        return 0;
    }

    Dictionary *dictionary = &english.dictionary;
    int capacity = 1, total = length;
    for (int i = 0; i < dictionary->count; i++)
    {
        int wordLength = (int)strlen(dictionary->lines[i]);
        if (wordLength > length && strncasecmp(dictionary->lines[i], typed, (size_t)length) == 0)
        {
            capacity++;
            total += wordLength;
        }
    }
    english.chars = malloc(sizeof(jchar) * (size_t)total);
    english.lengths = malloc(sizeof(int) * (size_t)capacity);
    english.groups = malloc(sizeof(int) * (size_t)capacity);
    int used = 0;
    for (int i = 0; i < length; i++)
    {
        english.chars[used++] = (jchar)typed[i];
    }
    english.lengths[0] = length;
    english.groups[0] = 0;
    english.count = 1;
    for (int i = 0; i < dictionary->count; i++)
    {
        const char *word = dictionary->lines[i];
        int wordLength = (int)strlen(word);
        if (wordLength > length && strncasecmp(word, typed, (size_t)length) == 0)
        {
            for (int j = 0; j < wordLength; j++)
            {
                english.chars[used++] = (jchar)(j < length ? typed[j] : word[j]);
            }
            english.lengths[english.count] = wordLength;
            english.groups[english.count] = 1;
            english.count++;
        }
    }
    return english.count;
}

/* counts[i] = length (bits 0-7) | group (bits 8-15) of candidate i; returns their chars. */
JNIEXPORT jcharArray JNICALL Java_lanvara_inputmethod_processors_EnglishProcessor_getCandidates(JNIEnv *env,
        jobject self, jintArray counts)
{
    int wanted = (*env)->GetArrayLength(env, counts);
    int n = wanted < english.count ? wanted : english.count;
    int total = 0;
    jint packed[n > 0 ? n : 1];
    for (int i = 0; i < n; i++)
    {
        packed[i] = (english.lengths[i] & 0xFF) | (english.groups[i] << 8);
        total += english.lengths[i];
    }
    (*env)->SetIntArrayRegion(env, counts, 0, n, packed);
    jcharArray chars = (*env)->NewCharArray(env, total);
    (*env)->SetCharArrayRegion(env, chars, 0, total, english.chars);
    return chars;
}

/* Shanghainese */

static void clearShanghainese(void)
{
    free(shanghainese.matches);
    shanghainese.matches = NULL;
    shanghainese.matchCount = 0;
    shanghainese.syllableCount = 0;
}

JNIEXPORT void JNICALL Java_lanvara_inputmethod_processors_ShanghaineseProcessor_close(JNIEnv *env, jobject self)
{
    clearShanghainese();
    free(shanghainese.entries);
    shanghainese.entries = NULL;
    shanghainese.entryCount = 0;
    freeDictionary(&shanghainese.dictionary);
}

JNIEXPORT void JNICALL Java_lanvara_inputmethod_processors_ShanghaineseProcessor_open(JNIEnv *env, jobject self,
        jobject fileDescriptor, jint startOffset, jint length)
{
    Dictionary *dictionary = &shanghainese.dictionary;
    Java_lanvara_inputmethod_processors_ShanghaineseProcessor_close(env, self);
    loadDictionary(dictionary, descriptorOf(env, fileDescriptor), startOffset, length);
    shanghainese.entries = malloc(sizeof(Entry) * (size_t)(dictionary->count + 1));
    shanghainese.entryCount = 0;
    for (int i = 0; i < dictionary->count; i++)
    {
        Entry *entry = &shanghainese.entries[shanghainese.entryCount];
        char *tab = strchr(dictionary->lines[i], '\t');
        if (tab == NULL)
        {
            continue;
        }
        *tab = '\0';
        const char *word = dictionary->lines[i];
        entry->length = 0;
        while (*word != '\0' && entry->length < 4)
        {
            entry->word[entry->length++] = decodeChar(&word);
        }
        int syllables = 0;
        for (char *syllable = strtok(tab + 1, " "); syllable != NULL; syllable = strtok(NULL, " "))
        {
            if (syllables < 4)
            {
                entry->syllables[syllables] = syllable;
            }
            syllables++;
        }
        if (syllables == entry->length && *word == '\0')
        {
            shanghainese.entryCount++;
        }
    }
}

/* 2 when the letters are a syllable of the dictionary, 1 when they only begin one, else 0. */
static int syllableKind(const char *letters, int length)
{
    int kind = 0;
    for (int i = 0; i < shanghainese.entryCount && kind < 2; i++)
    {
        Entry *entry = &shanghainese.entries[i];
        for (int j = 0; j < entry->length; j++)
        {
            if (strncmp(entry->syllables[j], letters, (size_t)length) == 0)
            {
                kind = entry->syllables[j][length] == '\0' ? 2 : 1;
                if (kind == 2)
                {
                    break;
                }
            }
        }
    }
    return kind;
}

static void addSyllable(int start, int length, int apostrophe, int complete)
{
    Syllable *syllable = &shanghainese.syllables[shanghainese.syllableCount++];
    syllable->start = start;
    syllable->length = length;
    syllable->apostrophe = apostrophe;
    syllable->complete = complete;
}

/* Splits letters [start, end) by the longest syllable each time; what begins none stands alone. */
static void splitRun(int start, int end, int apostrophe)
{
    int position = start;
    while (position < end)
    {
        int length = 0, complete = 0, begins = 0;
        for (int n = end - position; n > 0 && !complete; n--)
        {
            int kind = syllableKind(shanghainese.letters + position, n);
            if (kind == 2)
            {
                length = n;
                complete = 1;
            }
            else if (kind == 1 && begins == 0)
            {
                begins = n;
            }
        }
        if (!complete)
        {
            length = begins > 0 ? begins : 1;
        }
        addSyllable(position, length, apostrophe && position == start, complete);
        position += length;
    }
}

/* An entry matches the first syllables of the input when it has as many, each beginning with the
 * input's letters, and equal to them for a whole syllable. A word matched already is not listed
 * again under another reading. */
static int entryMatches(Entry *entry, int syllables)
{
    if (entry->length != syllables)
    {
        return 0;
    }
    for (int i = 0; i < shanghainese.matchCount; i++)
    {
        Entry *listed = &shanghainese.entries[shanghainese.matches[i]];
        if (listed->length == entry->length && memcmp(listed->word, entry->word, sizeof(jchar) * (size_t)entry->length) == 0)
        {
            return 0;
        }
    }
    for (int i = 0; i < syllables; i++)
    {
        Syllable *syllable = &shanghainese.syllables[i];
        const char *letters = shanghainese.letters + syllable->start;
        if (strncmp(entry->syllables[i], letters, (size_t)syllable->length) != 0
                || (syllable->complete && entry->syllables[i][syllable->length] != '\0'))
        {
            return 0;
        }
    }
    return 1;
}

/* Codes index allowedChars: 0-25 a-z, 26-43 the marked letters, 44 the apostrophe. Returns
 * {candidate count, syllable count}. */
JNIEXPORT jintArray JNICALL Java_lanvara_inputmethod_processors_ShanghaineseProcessor_search(JNIEnv *env,
        jobject self, jintArray codes)
{
    clearShanghainese();
    int count;
    int *input = readCodes(env, codes, &count);
    int letters = 0, runStart = 0, apostrophe = 0;
    for (int i = 0; i < count; i++)
    {
        int code = input[i];
        if (code == 44)
        {
            splitRun(runStart, letters, apostrophe);
            runStart = letters;
            apostrophe = 1;
        }
        else if (code >= 0 && code < 44)
        {
            char c = allowedChars[code];
            shanghainese.letters[letters] = (char)(c >= 'A' && c <= 'Z' ? c - 'A' + 'a' : c);
            shanghainese.codes[letters++] = code;
        }
    }
    splitRun(runStart, letters, apostrophe);
    if (input != NULL)
    {
        (*env)->ReleaseIntArrayElements(env, codes, input, JNI_ABORT);
    }

    /* A last apostrophe with no letters after it stays as an empty syllable. */
    int syllables = shanghainese.syllableCount;
    if (apostrophe && runStart == letters)
    {
        addSyllable(letters, 0, 1, 0);
    }
    /* An entry matches for its own syllable count only, so once at most. */
    shanghainese.matches = malloc(sizeof(int) * (size_t)(shanghainese.entryCount + 1));
    for (int covered = syllables; covered > 0; covered--)
    {
        for (int i = 0; i < shanghainese.entryCount; i++)
        {
            if (entryMatches(&shanghainese.entries[i], covered))
            {
                shanghainese.matches[shanghainese.matchCount++] = i;
            }
        }
    }
    jint result[2] = { shanghainese.matchCount, shanghainese.syllableCount };
    jintArray array = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, array, 0, 2, result);
    return array;
}

/* offsets[i] = chars (bits 0-7) | group (bits 8-15: 1 all syllables, 2 the first ones);
 * codesOut[i] = a byte a character: its syllable's letters, plus 0x10 after an apostrophe. */
JNIEXPORT jcharArray JNICALL Java_lanvara_inputmethod_processors_ShanghaineseProcessor_getCandidates(JNIEnv *env,
        jobject self, jintArray offsets, jintArray codesOut)
{
    int wanted = (*env)->GetArrayLength(env, offsets);
    int n = wanted < shanghainese.matchCount ? wanted : shanghainese.matchCount;
    int all = shanghainese.syllableCount;
    if (all > 0 && shanghainese.syllables[all - 1].length == 0)
    {
        all--;
    }
    jint packed[n > 0 ? n : 1];
    jint codes[n > 0 ? n : 1];
    jchar chars[n * 4 + 1];
    int total = 0;
    for (int i = 0; i < n; i++)
    {
        Entry *entry = &shanghainese.entries[shanghainese.matches[i]];
        packed[i] = entry->length | ((entry->length == all ? 1 : 2) << 8);
        codes[i] = 0;
        for (int j = 0; j < entry->length; j++)
        {
            Syllable *syllable = &shanghainese.syllables[j];
            codes[i] |= (syllable->length + (syllable->apostrophe ? 0x10 : 0)) << (8 * j);
            chars[total++] = entry->word[j];
        }
    }
    (*env)->SetIntArrayRegion(env, offsets, 0, n, packed);
    (*env)->SetIntArrayRegion(env, codesOut, 0, n, codes);
    jcharArray array = (*env)->NewCharArray(env, total);
    (*env)->SetCharArrayRegion(env, array, 0, total, chars);
    return array;
}

/* counts[i] = letters (low 16 bits) | 0x10 << 16 after an apostrophe; returns the letters' codes
 * as typed, without the apostrophes. */
JNIEXPORT jintArray JNICALL Java_lanvara_inputmethod_processors_ShanghaineseProcessor_getSyllables(JNIEnv *env,
        jobject self, jintArray counts)
{
    int wanted = (*env)->GetArrayLength(env, counts);
    int n = wanted < shanghainese.syllableCount ? wanted : shanghainese.syllableCount;
    jint packed[n > 0 ? n : 1];
    int total = 0;
    for (int i = 0; i < n; i++)
    {
        Syllable *syllable = &shanghainese.syllables[i];
        packed[i] = syllable->length | (syllable->apostrophe ? 0x10 << 16 : 0);
        total += syllable->length;
    }
    (*env)->SetIntArrayRegion(env, counts, 0, n, packed);
    jintArray codes = (*env)->NewIntArray(env, total);
    (*env)->SetIntArrayRegion(env, codes, 0, total, shanghainese.codes);
    return codes;
}
